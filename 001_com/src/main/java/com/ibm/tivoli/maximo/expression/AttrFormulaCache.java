/*
 * Loads every attribute formula and its conditions with one joined query into a two-level map of
 * object, then attribute, both upper-cased. It then registers one formula listener per attribute
 * with the listener manager. init clears both the map and the registered listeners before reading,
 * so every reload, for any key, rebuilds everything. Reads and loads synchronize on the cache
 * instance.
 */
package com.ibm.tivoli.maximo.expression;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import psdi.mbo.MaximoCache;
import psdi.security.ConnectionKey;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * Cache (ATTRFORM) of attribute formulas read from attrformula and attrformulacond, keyed by
 * object and attribute. Loading registers the formula listeners, so saving a record of the
 * object recomputes the attribute.
 */
public class AttrFormulaCache implements MaximoCache {

	private final Map<String, Map<String, AttrFormulaInfo>> formulas = new HashMap<String, Map<String, AttrFormulaInfo>>();
	private final FormulaListenerManager listenerManager = new FormulaListenerManager();

	/** The registered cache; registered and loaded on first use. */
	public static synchronized AttrFormulaCache getInstance() throws MXException {
		// Synchronizing on the class keeps concurrent first callers of this method from creating
		// two instances.
		AttrFormulaCache cache = (AttrFormulaCache) MXServer.getMXServer().getFromMaximoCache("ATTRFORM");
		if (cache == null) {
			cache = new AttrFormulaCache();
			MXServer.getMXServer().addToMaximoCache(cache.getName(), cache);
			cache.init();
		}
		return cache;
	}

	public synchronized void init() throws MXException {
		listenerManager.unregisterAllListeners();
		formulas.clear();
		// The left join yields one row per condition, or one row with a null condition when an
		// attribute has none; ordering by evalorder adds conditions in evaluation order.
		String sql = "select f.objectname, f.attributename, f.formula, f.async, c.condition, c.formula from attrformula f"
				+ " left outer join attrformulacond c on f.objectname = c.objectname and f.attributename = c.attributename"
				+ " order by f.objectname, f.attributename, c.evalorder";
		try {
			DBManager db = MXServer.getMXServer().getDBManager();
			ConnectionKey key = db.getSystemConnectionKey();
			Connection con = db.getConnection(key);
			try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery(sql)) {
				while (rs.next()) {
					String obj = rs.getString(1).toUpperCase();
					String attr = rs.getString(2).toUpperCase();
					Map<String, AttrFormulaInfo> objMap = formulas.computeIfAbsent(obj, k -> new HashMap<String, AttrFormulaInfo>());
					// Only the first row of an attribute creates its info; later rows for it add
					// conditions only.
					AttrFormulaInfo info = objMap.get(attr);
					if (info == null) {
						// An async column of 1 marks the formula asynchronous; SQL NULL reads as
						// 0, so not asynchronous.
						info = new AttrFormulaInfo(obj, attr, rs.getString(3), rs.getInt(4) == 1);
						objMap.put(attr, info);
					}
					if (rs.getString(5) != null) {
						info.addCondFormulaInfo(new AttrFormulaCondInfo(rs.getString(5), rs.getString(6)));
					}
				}
			} finally {
				// The system connection is handed back whether the read succeeds or fails.
				db.freeConnection(key);
			}
		} catch (SQLException | java.rmi.RemoteException e) {
			throw new MXSystemException("system", "sql", new Object[] { sql }, e);
		}
		try {
			// Listeners are registered only after the whole table is read, so a failed read leaves
			// none registered from this load.
			for (Map<String, AttrFormulaInfo> objMap : formulas.values()) {
				for (AttrFormulaInfo info : objMap.values()) {
					listenerManager.registerFormulaListener(info.getObjectName(), info.getAttributeName(), info);
				}
			}
		} catch (RemoteException e) {
			throw new MXSystemException("system", "remote", e);
		}
	}

	public void reload() throws MXException {
		init();
	}

	public void reload(String key) throws MXException {
		init();
	}

	public String getName() {
		return "ATTRFORM";
	}

	/** The formula of an object's attribute, or null. */
	public synchronized AttrFormulaInfo getFormula(String objectName, String attributeName) {
		// Names are upper-cased to match the keys stored by init.
		Map<String, AttrFormulaInfo> objMap = formulas.get(objectName.toUpperCase());
		return objMap == null ? null : objMap.get(attributeName.toUpperCase());
	}

	public FormulaListenerManager getListenerManager() {
		return listenerManager;
	}
}
