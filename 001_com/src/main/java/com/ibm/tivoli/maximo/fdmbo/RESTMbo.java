package com.ibm.tivoli.maximo.fdmbo;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;

/** A record read from a REST JSON resource. */
public class RESTMbo extends JSONMbo {
	/**
	 * Holds no state of its own; all behaviour comes from JSONMbo.
	 */
	public RESTMbo(MboSet ms) throws RemoteException {
		super(ms);
	}
}
