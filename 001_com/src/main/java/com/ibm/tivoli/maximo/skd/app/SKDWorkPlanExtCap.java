package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A record of SKDWORKPLANEXTCAP: a plain record of its set.
 */
public class SKDWorkPlanExtCap extends Mbo implements SKDWorkPlanExtCapRemote {
	/**
	 * Adds nothing to Mbo; the record is only tied to its set.
	 */
	public SKDWorkPlanExtCap(MboSet ms) throws RemoteException {
		super(ms);
	}
}
