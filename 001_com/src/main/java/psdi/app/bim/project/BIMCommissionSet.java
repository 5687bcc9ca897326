/*
 * Set whose getMboInstance makes every record it loads or adds a BIMCommission; it declares no
 * remote set interface of its own.
 */
package psdi.app.bim.project;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** The commissioning requests (BIMCOMMISSION). */
public class BIMCommissionSet extends MboSet {
	public BIMCommissionSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new BIMCommission(ms);
	}
}
