package psdi.dm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** The set of deployment package definitions (object DMPACKAGEDEF): its records are DMPackageDef. */
public class DMPackageDefSet extends MboSet {
	public DMPackageDefSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	/**
	 * Every record this set makes is a DMPackageDef, so callers can cast to it.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new DMPackageDef(ms);
	}
}
