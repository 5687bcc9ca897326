package com.ibm.tivoli.maximo.fdmbo;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;

/** A record of a document-store resource; sets under it are set up without a remote read. */
public class CloudantMbo extends JSONMbo {
	/**
	 * This class adds no behaviour; all handling, including the read-only refusals, comes from
	 * JSONMbo.
	 */
	public CloudantMbo(MboSet ms) throws RemoteException {
		super(ms);
	}
}
