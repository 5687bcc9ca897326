/*
 * Remote view of a map configuration record, through which callers reach the map tips that belong
 * to it.
 */
package com.ibm.tivoli.maximo.map.mapman.app;

import java.rmi.RemoteException;

import com.ibm.tivoli.maximo.map.mapman.app.maptips.MapTipSetRemote;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/** A map configuration record (MAPMANAGER). */
public interface MapManagerRemote extends MboRemote {
	MapTipSetRemote getMapTipMboSet() throws RemoteException, MXException;
}
