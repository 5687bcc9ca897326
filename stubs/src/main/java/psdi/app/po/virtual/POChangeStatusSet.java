// Stand-in for the purchase order status change dialog set.
package psdi.app.po.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class POChangeStatusSet extends psdi.mbo.NonPersistentMboSet {
	public POChangeStatusSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		// Plain Mbo rows, unlike Maximo's status-change records.
		return new psdi.mbo.Mbo(ms);
	}
}
