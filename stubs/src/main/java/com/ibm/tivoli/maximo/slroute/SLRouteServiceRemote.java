// Stand-in for the route service's remote interface (maxservice SLROUTE).
package com.ibm.tivoli.maximo.slroute;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface SLRouteServiceRemote {
	void clearSLRTravelTimeData(MboRemote assignment) throws MXException, RemoteException;
}
