/*
 * Map configuration set whose records are all built as MapManager objects.
 */
package com.ibm.tivoli.maximo.map.mapman.app;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** The map configurations (MAPMANAGER); its records are MapManager objects. */
public class MapManagerSet extends MboSet {
	public MapManagerSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	/**
	 * The framework calls this whenever the set needs a new record object.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new MapManager(ms);
	}
}
