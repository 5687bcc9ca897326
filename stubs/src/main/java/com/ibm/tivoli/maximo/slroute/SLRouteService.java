// Stand-in for the route service (maxservice SLROUTE): keeps no travel times, so clearing one does nothing.
package com.ibm.tivoli.maximo.slroute;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;

public class SLRouteService extends AppService implements SLRouteServiceRemote {
	public SLRouteService(MXServer mxServer) throws RemoteException {
		super(mxServer);
	}

	public void clearSLRTravelTimeData(MboRemote assignment) throws MXException, RemoteException {
	}

	public psdi.mbo.MboSetRemote getMboSet(String objectName, psdi.security.UserInfo userInfo) throws MXException, RemoteException {
		return getMXServer().getMboSet(objectName, userInfo);
	}

	/** Route building is not rebuilt here. */
	public void createSLRBasedOnSKDProject(com.ibm.tivoli.maximo.skd.app.SKDProject project) throws MXException, RemoteException {
	}

	/** No dispatch model is built here. */
	public Object getModel(psdi.security.UserInfo userInfo, String projectId, boolean refresh, SLRouteServiceCache cache) throws MXException, RemoteException {
		return null;
	}
}
