/*
 * Caches OSLC resource types read from the oslcresourcetypes table, keyed by resource type name,
 * under the Maximo cache name OSLCRESTYPE. init loads every row through a system-user database
 * connection, and reload clears the map before loading again. Shape documents that are not blank
 * are stored as UTF-8 bytes; blank or null ones become null.
 */
package com.ibm.tivoli.maximo.oslc.consumer;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class OslcResourceTypeCacheImpl implements MaximoCache {
	private Map<String, OslcResourceTypeInfo> resourceTypeMap = new HashMap<String, OslcResourceTypeInfo>();

	public synchronized OslcResourceTypeInfo getResourceTypeInfo(String resourceTypeName) {
		return resourceTypeMap.get(resourceTypeName);
	}

	@Override
	public synchronized void init() throws MXException {
		loadResourceTypes();
	}

	/**
	 * A repeated resourcetype value overwrites the earlier entry. Exceptions that are not
	 * MXException are wrapped in oslcloaderr.
	 */
	private void loadResourceTypes() throws MXException {
		Statement s = null;
		UserInfo systemUserInfo = null;
		try {
			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
			s = connection.createStatement();
			s.execute("select resourcetype, resourcetypeuri, shapedoc from oslcresourcetypes");
			ResultSet rs = s.getResultSet();
			while (rs.next()) {
				String resourceType = rs.getString(1);
				String resourceTypeURI = rs.getString(2);
				String shapeDocAsString = rs.getString(3);
				OslcResourceTypeInfo info = new OslcResourceTypeInfo(resourceType, resourceTypeURI,
						shapeDocAsString != null && shapeDocAsString.trim().length() != 0 ? shapeDocAsString.getBytes("utf-8") : null);
				resourceTypeMap.put(resourceType, info);
			}
		} catch (Exception e) {
			if (e instanceof MXException) {
				throw (MXException) e;
			} else {
				throw new MXApplicationException("oslc", "oslcloaderr", e);
			}
		} finally {
			// The connection is freed by key only if the system user info was obtained; a failure
			// here is logged, not rethrown.
			if (systemUserInfo != null) {
				try {
					MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
				} catch (RemoteException re) {
					MicUtil.INTEGRATIONLOGGER.error(re.getMessage(), re);
				}
			}
			try {
				if (s != null) {

					s.close();
				}
			} catch (Exception e) {
				MicUtil.INTEGRATIONLOGGER.error(e);
			}
		}
	}

	/**
	 * Returns the same map instance that reload clears and refills, not a copy.
	 */
	public synchronized Map<String, OslcResourceTypeInfo> getAllResourceTypes() {
		return resourceTypeMap;
	}

	@Override
	public synchronized void reload() throws MXException {
		// Lookups wait until clear and init are done. If the load fails, the map stays partly
		// filled.
		resourceTypeMap.clear();
		init();
	}

	@Override
	public void reload(String key) throws MXException {
		// The key is ignored and the whole cache is reloaded.
		reload();
	}

	@Override
	public String getName() {
		return "OSLCRESTYPE";
	}
}
