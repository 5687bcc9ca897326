/*
 * A non-persistent record built from a JSON resource, carrying flags for whether it exists
 * remotely, was changed and was set up; each of the three document methods rejects writing back
 * with the readonlyresource error naming the object.
 */
package com.ibm.tivoli.maximo.fdmbo;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/** A record read from a JSON resource. The resources here are read-only: sending a change back is refused. */
public class JSONMbo extends NonPersistentMbo {
	private boolean existInCloud;
	private boolean updated;
	private boolean setup;

	public JSONMbo(MboSet ms) throws RemoteException {
		super(ms);
	}

	public void setExistInCloud(boolean b) { existInCloud = b; }
	public boolean existInCloud() { return existInCloud; }
	public void setUpdated(boolean b) { updated = b; }
	public boolean isUpdated() { return updated; }
	public void setSetup(boolean b) { setup = b; }

	/**
	 * Create, update and delete throw whatever the flags hold, so callers cannot write through
	 * this class.
	 */
	public void createDocument() throws MXException, RemoteException {
		throw new MXApplicationException("fdmbo", "readonlyresource", new Object[] { getName() });
	}

	public void updateDocument() throws MXException, RemoteException {
		throw new MXApplicationException("fdmbo", "readonlyresource", new Object[] { getName() });
	}

	public void deleteDocument() throws MXException, RemoteException {
		throw new MXApplicationException("fdmbo", "readonlyresource", new Object[] { getName() });
	}
}
