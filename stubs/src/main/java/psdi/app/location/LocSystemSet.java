// Stand-in for the location system business object's set (LOCSYSTEM).
package psdi.app.location;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class LocSystemSet extends MboSet implements LocSystemSetRemote {
	public LocSystemSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new LocSystem(ms);
	}
}
