package psdi.dm.pkg;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** The set of deployment packages (object DMPACKAGE): its records are DMPackage. */
public class DMPackageSet extends MboSet {
	public DMPackageSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	/**
	 * Every record this set makes is a DMPackage, so callers can cast to it.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new DMPackage(ms);
	}
}
