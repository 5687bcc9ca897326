/*
 * Reads one object structure's rows from the oslcaction table on every call and returns them keyed
 * by action name, in name order. The singleton holds no state, so nothing is kept between calls.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import psdi.iface.mic.MicUtil;
import psdi.iface.mos.MosInfo;
import psdi.iface.mos.ObjectStructureCache;
import psdi.security.ConnectionKey;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The REST actions an object structure offers, by action name: its oslcaction rows (action name, the signature option
 * that guards it, the action handler class), in the structure's authorizing application; read on each call.
 */
public class OslcActionCache
{
	private static final OslcActionCache instance = new OslcActionCache();

	public static OslcActionCache getInstance()
	{
		return instance;
	}

	public Map<String, OslcActionInfo> getActions(String osName)
	{
		Map<String, OslcActionInfo> actions = new LinkedHashMap<String, OslcActionInfo>();
		MXServer server = MXServer.getMXServer();
		try {
			DBManager db = server.getDBManager();
			ConnectionKey key = db.getSystemConnectionKey();
			// Try-with-resources closes the statement, and the finally below hands the connection
			// back even when the query fails.
			try (PreparedStatement ps = db.getConnection(key)
					.prepareStatement("select actionname, optionname, implclass from oslcaction where intobjectname = ? order by actionname")) {
				ps.setString(1, osName.toUpperCase());
				// The application is looked up once and shared by every row. It is null for an
				// unknown structure.
				MosInfo mosInfo = ObjectStructureCache.getInstance().getMosInfo(osName.toUpperCase());
				String app = mosInfo == null ? null : mosInfo.getAuthApp();
				try (ResultSet rs = ps.executeQuery()) {
					// Each row's action name also serves as its title. A repeated name keeps the
					// last row.
					while (rs.next())
						actions.put(rs.getString(1), new OslcActionInfo(rs.getString(1), rs.getString(1), "os", rs.getString(2), app, rs.getString(3), false));
				}
			} finally {
				db.freeConnection(key);
			}
		} catch (SQLException | MXException | java.rmi.RemoteException e) {
			// Failures are logged, not thrown, so the caller gets whatever rows were read, which
			// may be an empty map.
			MicUtil.INTEGRATIONLOGGER.error("actions of " + osName + ": " + e.getMessage(), e);
		}
		return actions;
	}
}
