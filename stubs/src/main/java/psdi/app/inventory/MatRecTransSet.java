// Stand-in for the material receipt set.
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class MatRecTransSet extends psdi.mbo.MboSet implements MatRecTransSetRemote {
	public MatRecTransSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new MatRecTrans(ms);
	}

	// the receipts waiting for inspection (WINSP) become complete (COMP) as of the date
	public void approveReceipts(java.util.Date date) throws MXException, RemoteException {
		psdi.mbo.MboRemote r;
		for (int i = 0; (r = getMbo(i)) != null; i++) {
			if (r.getString("status").equals("WINSP")) {
				r.setValue("status", "COMP", 11L);
				r.setValue("statusdate", date, 11L);
			}
		}
	}
}
