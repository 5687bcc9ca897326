// Stand-in for the weather alert impact business object: an area a weather alert affects, placed on the map by its
// coordinates (longitudex, latitudey) and accuracy.
package com.ibm.tivoli.maximo.weather.app;

import java.rmi.RemoteException;
import java.util.Date;

import com.ibm.tivoli.maximo.map.interfaces.LBS;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class WeatherAlertImpact extends Mbo implements LBS {
	public WeatherAlertImpact(MboSet ms) throws RemoteException {
		super(ms);
	}

	private Double number(String attribute) throws RemoteException, MXException {
		return getMboValueInfo(attribute) == null || isNull(attribute) ? null : Double.valueOf(getDouble(attribute));
	}

	public Double getLongitudeX() throws RemoteException, MXException {
		return number("LONGITUDEX");
	}

	public Double getLatitudeY() throws RemoteException, MXException {
		return number("LATITUDEY");
	}

	public Double getAltitude() throws RemoteException, MXException {
		return number("ALTITUDE");
	}

	public Double getAltitudeAccuracy() throws RemoteException, MXException {
		return number("ALTITUDEACCURACY");
	}

	public Double getHeading() throws RemoteException, MXException {
		return number("HEADING");
	}

	public Double getSpeed() throws RemoteException, MXException {
		return number("SPEED");
	}

	public Double getLocationAccuracy() throws RemoteException, MXException {
		return number("LOCATIONACCURACY");
	}

	public Date getLastUpdate() throws RemoteException, MXException {
		return getMboValueInfo("LASTUPDATE") == null ? null : getDate("LASTUPDATE");
	}
}
