package com.ibm.tivoli.maximo.map.interfaces;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * A record that has both its own coordinates and those of a device report; the map places it at
 * the reported ones.
 */
public interface CombinedLBS extends LBS {
	/**
	 * These are kept apart from the inherited getLongitudeX and getLatitudeY. As a Double, each
	 * may be null.
	 */
	Double getLBSLongitudeX() throws RemoteException, MXException;

	Double getLBSLatitudeY() throws RemoteException, MXException;
}
