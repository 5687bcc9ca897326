package com.ibm.tivoli.maximo.map.interfaces;

import java.rmi.RemoteException;
import java.util.List;

import com.ibm.tivoli.maximo.skd.service.SKDMAPInputParamInfo;

import psdi.security.UserInfo;
import psdi.util.MXException;

/** Travel times in seconds between every origin and every destination, row-major. */
public interface TravelTimeMatrix {
	/**
	 * Row-major: with 2 origins and 3 destinations, origin 1 to destination 2 is element 1*3+1 =
	 * 4.
	 */
	List<Long> calculateTravelTimeMatrixFor(List<SKDMAPInputParamInfo> originPoints, List<SKDMAPInputParamInfo> destinationPoints, UserInfo userInfo) throws MXException, RemoteException;
}
