// Stand-in for the route service's remote interface (maxservice SLROUTE).
package com.ibm.tivoli.maximo.slroute;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface SLRouteServiceRemote {
	void clearSLRTravelTimeData(MboRemote assignment) throws MXException, RemoteException;

	psdi.mbo.MboSetRemote getMboSet(String objectName, psdi.security.UserInfo userInfo) throws MXException, RemoteException;

	void createSLRBasedOnSKDProject(com.ibm.tivoli.maximo.skd.app.SKDProject project) throws MXException, RemoteException;

	// the dispatch view's model of a project
	Object getModel(psdi.security.UserInfo userInfo, String projectId, boolean refresh, SLRouteServiceCache cache) throws MXException, RemoteException;

	// the project bean's form: a project record, answering how many route records it made (none: routes are not built here)
	default Integer createSLRBasedOnSKDProject(psdi.mbo.MboRemote project) throws MXException, RemoteException {
		return Integer.valueOf(0);
	}
}
