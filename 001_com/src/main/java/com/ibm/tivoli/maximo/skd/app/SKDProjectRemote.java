/*
 * Declares what a client can call remotely on a scheduler project record. It covers asset and
 * location where clauses stored under a string key, quick-query QBE maps stored under a numeric
 * query id, and an update of the project data. It also covers checks and flags before commit,
 * publish, scenario or snapshot, removal of uncommitted data, and the start and end of schedule
 * compliance over a date range. Every method can throw MXException or RemoteException, so callers
 * across the remote boundary must handle both.
 */
package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Hashtable;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The remote view of a scheduler project record.
 */
public interface SKDProjectRemote extends MboRemote {
	void setAssetLocWhere(String key, String whereClause) throws MXException, RemoteException;

	String getAssetLocWhere(String key) throws MXException, RemoteException;

	/**
	 * Stores one QBE map of field names to values under a query id; getQuickQueryQbe hands back
	 * the stored maps keyed by the same ids.
	 */
	void putQuickQueryQbe(long queryId, Hashtable<String, String> qbe) throws MXException, RemoteException;

	HashMap<Long, Hashtable<String, String>> getQuickQueryQbe() throws MXException, RemoteException;

	void updateProjectData() throws MXException, RemoteException;

	// the project bean's checks and marks before a commit, publish, scenario or snapshot; scenarios; compliance
	void canCommit(String personId) throws MXException, RemoteException;

	void canPublish() throws MXException, RemoteException;

	void canCreateScenario() throws MXException, RemoteException;

	void canCreateSnapShot() throws MXException, RemoteException;

	void setPublishFlag(boolean publish) throws MXException, RemoteException;

	void setScenarioFlag(boolean scenario) throws MXException, RemoteException;

	long getDefaultScenarioUniqueId(String name) throws MXException, RemoteException;

	void deleteUncommitData() throws MXException, RemoteException;

	void startScheduleCompliance(MboSetRemote activities, SKDProjectRemote project, java.util.Date start, java.util.Date end) throws MXException, RemoteException;

	void endScheduleCompliance(SKDProjectRemote project, java.util.Date end) throws MXException, RemoteException;
}
