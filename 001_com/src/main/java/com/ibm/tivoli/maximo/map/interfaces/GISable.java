package com.ibm.tivoli.maximo.map.interfaces;

import java.rmi.RemoteException;

import psdi.util.MXException;

/** A record that carries its own map position. */
public interface GISable {
	/**
	 * Latitude is Y and longitude X. Both are Double, not double, so a record may answer null.
	 */
	Double getLatitudeY() throws MXException, RemoteException;
	Double getLongitudeX() throws MXException, RemoteException;
	String getAddressString() throws MXException, RemoteException;
	boolean isGISDataReadonly() throws MXException, RemoteException;
}
