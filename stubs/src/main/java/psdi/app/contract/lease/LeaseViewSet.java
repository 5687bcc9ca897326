// Stand-in for the lease contract view set.
package psdi.app.contract.lease;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class LeaseViewSet extends psdi.mbo.MboSet {
	public LeaseViewSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new LeaseView(ms);
	}
}
