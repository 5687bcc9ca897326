/*
 * Record class that adds no behavior to Mbo beyond taking the BIMCommissionRemote interface.
 */
package psdi.app.bim.project;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/** A commissioning request (BIMCOMMISSION). */
public class BIMCommission extends Mbo implements BIMCommissionRemote {
	public BIMCommission(MboSet ms) throws RemoteException {
		super(ms);
	}
}
