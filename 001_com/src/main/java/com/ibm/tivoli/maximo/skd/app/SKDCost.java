package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A record of SKDCOST: a plain record of its set.
 */
public class SKDCost extends Mbo implements SKDCostRemote {
	/**
	 * This adds nothing to Mbo except the SKDCostRemote type.
	 */
	public SKDCost(MboSet ms) throws RemoteException {
		super(ms);
	}
}
