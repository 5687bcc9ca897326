package com.ibm.tivoli.maximo.map.interfaces;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.util.MXException;

/**
 * A record with a location reported by a mobile device: its coordinates, the accuracy and
 * motion of the last report, and when it was made.
 */
public interface LBS {
	/**
	 * Longitude is X and latitude Y. All values are boxed Double and may be null.
	 */
	Double getLongitudeX() throws RemoteException, MXException;

	Double getLatitudeY() throws RemoteException, MXException;

	Double getAltitude() throws RemoteException, MXException;

	Double getAltitudeAccuracy() throws RemoteException, MXException;

	Double getHeading() throws RemoteException, MXException;

	Double getSpeed() throws RemoteException, MXException;

	Double getLocationAccuracy() throws RemoteException, MXException;

	/**
	 * The accuracy, heading and speed values belong to the report made at this time.
	 */
	Date getLastUpdate() throws RemoteException, MXException;
}
