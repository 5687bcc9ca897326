/*
 * Builds a map from object structure name to the set of security groups allowed to run it, read
 * from the reportosauth table, and checks whether a user belongs to any of those groups. init
 * clears the map and reloads it under the instance lock; reload and reload(key) both rebuild the
 * whole map through init. hasPermission reads the group set under the lock but compares it with
 * the user's profile groups outside the lock. A rebuild only clears the map and fills it with
 * newly created sets, so a set a caller already holds is not changed by a later reload.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.security.Profile;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/*
 * Loads authorization for object structures to be run using the provider
 */
public class ReportOSAuthCacheImpl implements MaximoCache {

	/**
	 * Guarded by the instance lock; a name with no rows has no entry at all.
	 */
	private Map<String, Set<String>> osGroupMap = new HashMap<String, Set<String>>();

	@Override
	public synchronized void init() throws MXException {
		osGroupMap.clear();
		loadFuctionInfo();
	}

	/**
	 * Map object structure names to security groups. There may be more than 1 group
	 * 
	 * @throws MXException
	 */
	private void loadFuctionInfo() throws MXException {
		Statement s = null;
		UserInfo systemUserInfo = null;
		try {
			SecurityService secServ = (SecurityService) MXServer.getMXServer()
					.lookup("SECURITY");
			systemUserInfo = secServ.getSystemUserInfo();
			Connection connection = MXServer.getMXServer()
					.getDBManager()
					.getConnection(systemUserInfo.getConnectionKey());
			s = connection.createStatement();
			s.execute("select intobjectname, groupname from reportosauth");
			ResultSet rs = s.getResultSet();

			while (rs.next()) {
				String osName = rs.getString(1);
				String groupName = rs.getString(2);
				// Rows for the same structure collect into one set, and repeated pairs collapse.
				// For example, rows (ASSET, ADMIN), (ASSET, MAXADMIN) and (ASSET, ADMIN) give
				// ASSET mapped to {ADMIN, MAXADMIN}.
				Set<String> set = osGroupMap.get(osName);
				if (set == null) {
					set = new HashSet<>();
					osGroupMap.put(osName, set);
				}
				set.add(groupName);
			}
		} catch (Exception e) {
			// MXExceptions are rethrown as they are; anything else becomes iface/oslcloaderr with
			// the cause attached.
			if (e instanceof MXException) {
				throw (MXException) e;
			}
			throw new MXApplicationException("iface", "oslcloaderr", e);
		} finally {
			// The connection is freed only if the system user info was obtained, since its key
			// names the connection.
			if (systemUserInfo != null) {
				try {
					MXServer.getMXServer().getDBManager()
							.freeConnection(systemUserInfo.getConnectionKey());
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

	@Override
	public void reload() throws MXException {
		init();
	}

	@Override
	public void reload(String key) throws MXException {
		reload();
	}

	@Override
	public String getName() {
		return "EXPFUNC";
	}

	/**
	 * See if the user belongs to any group authorized for this object structure
	 * 
	 * @param osName
	 * @param userInfo
	 * @throws RemoteException
	 * @throws MXException
	 */
	public boolean hasPermission(String osName, UserInfo userInfo)
			throws RemoteException, MXException {

		Set<String> groupSet;
		synchronized (this) {
			groupSet = osGroupMap.get(osName);
		}

		// A structure with no authorization rows denies everyone rather than allowing everyone.
		if (groupSet == null || groupSet.size() == 0) {
			return false;
		}

		MXServer mxServ = MXServer.getMXServer();
		AppService as = (AppService) mxServ.lookup("MIC");
		// The user's groups come from the profile held by the MIC service, not from the cache.
		Profile p = (Profile) as.getProfile(userInfo);
		Set<String> userGroups = p.getGroupNames();
		// Returns true on the first group that appears in both sets.
		for (String s : userGroups) {
			if (groupSet.contains(s)) {
				return true;
			}
		}

		return false;
	}

}
