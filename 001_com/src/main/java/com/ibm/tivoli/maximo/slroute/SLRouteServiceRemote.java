/*
 * Declares what callers of the route service can ask of it: rebuild a scheduler project's routes,
 * clear travel times around an assignment, get a record set by object name for a user, and get the
 * project's model for the dispatch view.
 */
package com.ibm.tivoli.maximo.slroute;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.AppServiceRemote;
import psdi.util.MXException;

/** The route service (maxservice SLROUTE) as its callers use it. */
public interface SLRouteServiceRemote extends AppServiceRemote {
	void clearSLRTravelTimeData(MboRemote assignment) throws MXException, RemoteException;

	MboSetRemote getMboSet(String objectName, UserInfo userInfo) throws MXException, RemoteException;

	Integer createSLRBasedOnSKDProject(MboRemote project) throws MXException, RemoteException;

	Object getModel(UserInfo userInfo, String projectId, boolean refresh, SLRouteServiceCache cache) throws MXException, RemoteException;
}
