package psdi.dm.pkg;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** The set of package staging records (object DMPKGSTAGING): its records are DMPkgStaging. */
public class DMPkgStagingSet extends MboSet {
	public DMPkgStagingSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	/**
	 * Every record this set makes is a DMPkgStaging, so callers can cast to it.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new DMPkgStaging(ms);
	}
}
