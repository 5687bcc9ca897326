/*
 * Loads three tables into a map from group name to InteractionGroupInfo and answers lookups from
 * that map. Callers should get it through getInstance, so the tables load once per registration. A
 * reload swaps the map inside the same object, so every holder of the instance sees the new data.
 */
package com.ibm.tivoli.maximo.oslc.consumer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import psdi.mbo.MaximoCache;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The interaction groups (oslcintgroup, oslcintgrpmembers, oslcintgrpapps) by name. Registered with the server as
 * cache "OSLCINTGROUP" by its first caller; reload re-reads the tables.
 */
public class InteractionGroupCache implements MaximoCache
{
	public static final String NAME = "OSLCINTGROUP";
	private Map<String, InteractionGroupInfo> groups = new LinkedHashMap<String, InteractionGroupInfo>();

	public static synchronized InteractionGroupCache getInstance() throws MXException
	{
		MXServer server = MXServer.getMXServer();
		// A missing entry comes back null and fails the instanceof test, so the first call
		// creates, loads and registers the cache. Because the method is static synchronized,
		// concurrent first calls of this method do not load twice.
		MaximoCache cache = server.getFromMaximoCache(NAME);
		if (cache instanceof InteractionGroupCache)
			return (InteractionGroupCache) cache;
		InteractionGroupCache c = new InteractionGroupCache();
		c.init();
		server.addToMaximoCache(NAME, c);
		return c;
	}

	public void init() throws MXException
	{
		// The tables are read into a fresh map, and groups is replaced only after all three
		// queries succeed. If any query fails, the previous contents stay in use.
		Map<String, InteractionGroupInfo> m = new LinkedHashMap<String, InteractionGroupInfo>();
		try {
			DBManager db = MXServer.getMXServer().getDBManager();
			Connection con = db.getConnection(db.getSystemConnectionKey());
			try (Statement s = con.createStatement()) {
				try (ResultSet rs = s.executeQuery("select intgroupname from oslcintgroup")) {
					while (rs.next())
						m.put(rs.getString(1), new InteractionGroupInfo(rs.getString(1)));
				}
				// Member and application rows are read after the groups, and rows that name a
				// group missing from oslcintgroup are dropped.
				try (ResultSet rs = s.executeQuery("select intgroupname, interactionname from oslcintgrpmembers")) {
					while (rs.next())
						if (m.containsKey(rs.getString(1)))
							m.get(rs.getString(1)).members.add(rs.getString(2));
				}
				// Applications are keyed by application name, so a second row for the same group
				// and application replaces the first.
				try (ResultSet rs = s.executeQuery("select intgroupname, appname, buttonid, sigoption from oslcintgrpapps")) {
					while (rs.next())
						if (m.containsKey(rs.getString(1)))
							m.get(rs.getString(1)).apps.put(rs.getString(2), new InteractionGroupAppsInfo(rs.getString(2), rs.getString(3), rs.getString(4)));
				}
			} finally {
				// The system connection is freed in finally, whether or not the queries fail.
				db.freeConnection(db.getSystemConnectionKey());
			}
		} catch (Exception e) {
			throw new MXApplicationException("oslc", "oslcloaderr", e);
		}
		groups = m;
	}

	public void reload() throws MXException
	{
		init();
	}

	public void reload(String key) throws MXException
	{
		init();
	}

	public String getName()
	{
		return NAME;
	}

	public InteractionGroupInfo getInteractionGroupInfo(String groupName)
	{
		return groups.get(groupName);
	}

	/** The groups the interaction is a member of (null when none). */
	public List<String> getAllGroupsForInteraction(String interactionName)
	{
		List<String> names = new ArrayList<String>();
		for (InteractionGroupInfo g : groups.values())
			if (g.members.contains(interactionName))
				names.add(g.getGroupName());
		return names.isEmpty() ? null : names;
	}
}
