package psdi.app.bim.product;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * One specification value of a BIM product (BIMPRODUCTBASESPEC).
 */
public class BIMProductBaseSpec extends Mbo
{
    public BIMProductBaseSpec(MboSet ms) throws RemoteException
    {
        // No logic of its own: the plain Mbo record behaviour applies.
        super(ms);
    }
}
