// Stand-in for the purchase contract view set.
package psdi.app.contract.purch;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PurchViewSet extends psdi.mbo.MboSet {
	public PurchViewSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		// Records here are plain Mbo objects, unlike the framework's set, which gives its purchase
		// contract view class.
		return new psdi.mbo.Mbo(ms);
	}
}
