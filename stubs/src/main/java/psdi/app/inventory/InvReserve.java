// Stand-in for the inventory reservation business object: a new one gets the next request number and its set's
// organization and site; the reservation type is kept as given.
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class InvReserve extends Mbo implements InvReserveRemote {
	public InvReserve(MboSet ms) throws RemoteException {
		super(ms);
	}

	public void add() throws MXException, RemoteException {
		getMboValue("requestnum").autoKey();
		if (getOwner() != null) {
			setValue("siteid", getOwner().getString("siteid"), 11L);
			setValue("orgid", getOwner().getString("orgid"), 11L);
		}
	}

	public void setInvResType(String resType) throws MXException, RemoteException {
		setValue("restype", resType, 11L);
	}

	/** Key values are not passed on to related records here. */
	public void setPropagateKeyFlag(boolean flag) {
	}
}
