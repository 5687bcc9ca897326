package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The set of scheduler project records (the set class the object registry names for SKDPROJECT).
 */
public class SKDProjectSet extends MboSet {

	public SKDProjectSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	/**
	 * Every record of this set is made as an SKDProject, so its records can be cast to SKDProject,
	 * as the cron task does.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new SKDProject(ms);
	}
}
