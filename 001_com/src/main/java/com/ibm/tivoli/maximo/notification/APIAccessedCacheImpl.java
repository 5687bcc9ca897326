/*
 * Caches, for each object structure name and each accessing person, the latest access time stored
 * in the OSACCESSLOG table, so lookups need no query. init, reload and reload(key) all rebuild the
 * whole map from a single query, and getLastAPIAccessedTime only reads it. The map reference is
 * volatile and is never changed after it is assigned, so a reader sees either the previous
 * complete map or the new one.
 */
package com.ibm.tivoli.maximo.notification;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class APIAccessedCacheImpl implements MaximoCache {

    /**
     * The outer key is the object structure name, the inner key is the accessedby value, and the
     * value is the newest access time for that pair.
     */
    private volatile Map<String, Map<String, Date>> accessLogMap = new HashMap<>();
	
	/* (non-Javadoc)
	 * @see psdi.mbo.MaximoCache#init()
	 */
	@Override
	public void init() throws MXException {
		// A new map is built and swapped in on each load, so a reload never keeps entries for rows
		// that have been deleted.
		loadAPAccessInfo();
	}

	/*
	 * populate from OSACCESSLOG table
	 */
	private void loadAPAccessInfo() throws MXException {
		Statement s = null;
		UserInfo systemUserInfo = null;		
		Map<String, Map<String, Date>> newMap = new HashMap<>();
		try {
			SecurityService secServ = (SecurityService)MXServer.getMXServer().lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();			
			Connection connection = MXServer.getMXServer().getDBManager().getConnection(systemUserInfo.getConnectionKey());
			s = connection.createStatement();
			// The descending order makes the first row seen for each pair the newest. For example,
			// if one user has rows at 10:00 and 09:00, the 10:00 row arrives first and is stored,
			// and the containsKey check below skips the 09:00 row.
			String sql = "select intobjectname, accessedby, accesstime from osaccesslog order by accesstime desc";
			s.execute(sql);
			ResultSet rs = s.getResultSet();
			while (rs.next()) {
				String osName = rs.getString(1);
                String accessedby = rs.getString(2);
                Date accessTime = rs.getTimestamp(3);
				Map<String, Date> map = newMap.get(osName);
				if (map == null) {
					map = new HashMap<>();
					newMap.put(osName, map);
				}
				if (!map.containsKey(accessedby)) {
					map.put(accessedby, accessTime);
				}				
			}
			// This is reached only after every row is read, so a failed query leaves the previous
			// map in place.
			accessLogMap = newMap;
		}catch(Exception e) {
			// An MXException is rethrown unchanged, and any other exception is wrapped under the
			// iface group with the oslcloaderr key.
			if (e instanceof MXException) {
				throw (MXException)e;
			}
			throw new MXApplicationException("iface", "oslcloaderr", e);
		}finally {
			// The connection is keyed by the system user's connection key, so it is freed only if
			// that user info was obtained.
			if (systemUserInfo != null) {
				try {
					MXServer.getMXServer().getDBManager().freeConnection(systemUserInfo.getConnectionKey());
				} catch (RemoteException re) {
					MicUtil.INTEGRATIONLOGGER.error(re.getMessage(), re);
				}				
			}
			try {
				if(s != null) {
					s.close();
				}
			}catch(Exception e) {
				MicUtil.INTEGRATIONLOGGER.error(e);
			}
		}
	}
	
	
	/**
	 * Returns null when the structure or the person has no logged access.
	 */
	public Date getLastAPIAccessedTime(String osName, String personId) {
	    Map<String, Date> map = accessLogMap.get(osName);
		if (map == null) {
			return null;
		}
		return map.get(personId);
	}
	
	/* (non-Javadoc)
	 * @see psdi.mbo.MaximoCache#reload()
	 */
	@Override
	public void reload() throws MXException {
		init();
	}

	/* (non-Javadoc)
	 * @see psdi.mbo.MaximoCache#reload(java.lang.String)
	 */
	@Override
	public void reload(String key) throws MXException {
		// The key is ignored and the whole cache is reloaded.
		reload();
	}

	/* (non-Javadoc)
	 * @see psdi.mbo.MaximoCache#getName()
	 */
	@Override
	public String getName() {
		return "APIACCESS";
	}

}
