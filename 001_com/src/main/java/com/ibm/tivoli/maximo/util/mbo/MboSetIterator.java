/*
 * Walks a set's records by position from 0: hasNext checks that a record exists at the current
 * position, and next returns it and moves on.
 */
package com.ibm.tivoli.maximo.util.mbo;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/** Walks the records of a set in order. */
public class MboSetIterator {
	private final MboSetRemote mboSet;
	/**
	 * Only next advances this, so calling hasNext repeatedly skips nothing.
	 */
	private int index = 0;

	public MboSetIterator(MboSetRemote mboSet) {
		this.mboSet = mboSet;
	}

	public boolean hasNext() throws MXException, RemoteException {
		return mboSet.getMbo(index) != null;
	}

	public MboRemote next() throws MXException, RemoteException {
		return mboSet.getMbo(index++);
	}
}
