package com.ibm.tivoli.maximo.map.interfaces;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/** A record whose map position is taken from another record. */
public interface AutoLocatable {
	/**
	 * Gives the other record whose coordinates the map uses for this one.
	 */
	MboRemote getAutoLocateObject() throws MXException, RemoteException;
}
