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
		try (java.sql.PreparedStatement ps = psdi.server.MXServer.getMXServer().getDBManager().getConnection(userInfo.getConnectionKey()).prepareStatement(sql)) {
			ps.setString(1, osName);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (java.sql.SQLException e) {
			throw new psdi.util.MXSystemException("system", "sql", e);
		}
	}
}
