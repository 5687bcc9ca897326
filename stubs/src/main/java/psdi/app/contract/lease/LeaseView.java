// Stand-in for the lease contract view business object.
package psdi.app.contract.lease;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;

public class LeaseView extends psdi.mbo.Mbo {
	public LeaseView(MboSet ms) throws RemoteException {
		super(ms);
	}
}
