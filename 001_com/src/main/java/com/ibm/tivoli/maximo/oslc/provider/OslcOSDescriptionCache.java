/*
 * Reads an object structure's description from its maxintobject row by a parameterized query on
 * every call; the shared instance keeps no state.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * The description of an object structure (its maxintobject row).
 */
public class OslcOSDescriptionCache
{
	private static final OslcOSDescriptionCache INSTANCE = new OslcOSDescriptionCache();

	public static OslcOSDescriptionCache getInstance()
	{
		return INSTANCE;
	}

	public String getDescForOS(String osName, UserInfo userInfo) throws MXException, RemoteException
	{
		String sql = "select description from maxintobject where intobjectname = ?";
		psdi.server.DBManager dbManager = psdi.server.MXServer.getMXServer().getDBManager();
		psdi.security.ConnectionKey connKey = userInfo.getConnectionKey();
		// Taken under the user's connection key and handed back in the finally block, whether the
		// query succeeds or throws.
		java.sql.Connection conn = dbManager.getConnection(connKey);
		try (java.sql.PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, osName);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				// Null when no row has that exact name.
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (java.sql.SQLException e) {
			throw new psdi.util.MXSystemException("system", "sql", e);
		} finally {
			dbManager.freeConnection(connKey);
		}
	}
}
