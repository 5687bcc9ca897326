package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Hashtable;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

import com.ibm.tivoli.maximo.skd.service.SKDAppService;

/**
 * A scheduler project record (SKDPROJECT). It keeps, while it is loaded, the where clauses of its
 * asset and location queries (by "name|objectname|queryname") and the quick-query values of its
 * queries (by query id).
 */
public class SKDProject extends Mbo implements SKDProjectRemote {
	private final HashMap<String, String> assetLocWhere = new HashMap<String, String>();
	private final HashMap<Long, Hashtable<String, String>> quickQueryQbe = new HashMap<Long, Hashtable<String, String>>();

	public SKDProject(MboSet ms) throws RemoteException {
		super(ms);
	}

	public void setAssetLocWhere(String key, String whereClause) {
		assetLocWhere.put(key, whereClause);
	}

	public String getAssetLocWhere(String key) {
		return assetLocWhere.get(key);
	}

	public void putQuickQueryQbe(long queryId, Hashtable<String, String> qbe) {
		quickQueryQbe.put(Long.valueOf(queryId), qbe);
	}

	public HashMap<Long, Hashtable<String, String>> getQuickQueryQbe() {
		return quickQueryQbe;
	}

	/**
	 * Brings the project's staging data up to date with its current dates and queries: the
	 * scheduler service drops the user's model of the project and builds it again.
	 */
	public void updateProjectData() throws MXException, RemoteException {
		SKDAppService service = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		String projectId = String.valueOf(getLong("skdprojectid"));
		service.removeFutureModel(getUserInfo(), projectId);
		service.getModel(getUserInfo(), projectId);
	}

	/**
	 * (skd4) The project's scheduled optimization (or, with a kind, its roll): a one-time or a
	 * repeating cron task instance. No cron task for either ships with the server, so there is
	 * never an instance to remove, and one cannot be created.
	 */
	public void removeCronTaskInstance(boolean once) throws MXException, RemoteException {
	}

	public void removeCronTaskInstance(boolean once, String kind) throws MXException, RemoteException {
	}

	public void createCronTaskInstance(boolean once) throws MXException, RemoteException {
		throw new MXApplicationException("scheduler", "scheduler_cannotrunoptmz");
	}

	public void createCronTaskInstance(boolean once, String kind) throws MXException, RemoteException {
		throw new MXApplicationException("scheduler", "scheduler_cannotrunoptmz");
	}

	/** (skd4) The optimizer and the roll are not part of this server: both refuse. */
	public void runOptimization(UserInfo userInfo) throws MXException, RemoteException {
		throw new MXApplicationException("scheduler", "failedaccessoptmzservices");
	}

	public void roll() throws MXException, RemoteException {
		throw new MXApplicationException("scheduler", "scheduler_cannotrunoptmz");
	}
}
