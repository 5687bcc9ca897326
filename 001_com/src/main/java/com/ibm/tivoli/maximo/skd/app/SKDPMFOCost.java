package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A record of SKDPMFOCOST: a plain record of its set.
 */
public class SKDPMFOCost extends Mbo implements SKDPMFOCostRemote {
	public SKDPMFOCost(MboSet ms) throws RemoteException {
		super(ms);
	}
}
