package psdi.app.bim.product;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The set of BIMPRODUCT records; its records are searched by their specification values.
 */
public class BIMProductSet extends MboSet implements BIMProductSetRemote
{
    public BIMProductSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        // Every record in the set is a BIMProduct, so callers can cast to BIMProductRemote.
        return new BIMProduct(ms);
    }
}
