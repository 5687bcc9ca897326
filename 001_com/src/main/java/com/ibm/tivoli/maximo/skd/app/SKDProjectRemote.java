package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Hashtable;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * The remote view of a scheduler project record.
 */
public interface SKDProjectRemote extends MboRemote {
	void setAssetLocWhere(String key, String whereClause) throws MXException, RemoteException;

	String getAssetLocWhere(String key) throws MXException, RemoteException;

	void putQuickQueryQbe(long queryId, Hashtable<String, String> qbe) throws MXException, RemoteException;

	HashMap<Long, Hashtable<String, String>> getQuickQueryQbe() throws MXException, RemoteException;

	void updateProjectData() throws MXException, RemoteException;
}
