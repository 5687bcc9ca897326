/*
 * Reads every oslcinteraction row into a two-level map, from provider name to interaction name to
 * OslcInteractionInfo, keeping row order. Callers get the cache through getInstance, which
 * creates, loads and registers it on first use.
 */
package com.ibm.tivoli.maximo.oslc.consumer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;

import psdi.mbo.MaximoCache;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The interactions (oslcinteraction) by provider and name. Registered with the server as cache "OSLCINTERACTION"
 * by its first caller; reload re-reads the table.
 */
public class OslcInteractionCache implements MaximoCache
{
	public static final String NAME = "OSLCINTERACTION";
	private Map<String, Map<String, OslcInteractionInfo>> interactions = new LinkedHashMap<String, Map<String, OslcInteractionInfo>>();

	public static synchronized OslcInteractionCache getInstance() throws MXException
	{
		MXServer server = MXServer.getMXServer();
		MaximoCache cache = server.getFromMaximoCache(NAME);
		if (cache instanceof OslcInteractionCache)
			return (OslcInteractionCache) cache;
		OslcInteractionCache c = new OslcInteractionCache();
		c.init();
		server.addToMaximoCache(NAME, c);
		return c;
	}

	public void init() throws MXException
	{
		Map<String, Map<String, OslcInteractionInfo>> m = new LinkedHashMap<String, Map<String, OslcInteractionInfo>>();
		try {
			DBManager db = MXServer.getMXServer().getDBManager();
			Connection con = db.getConnection(db.getSystemConnectionKey());
			try (Statement s = con.createStatement();
					ResultSet rs = s.executeQuery("select interactionname, providername, appname, appobject, linkrelation, mapoption, tabname from oslcinteraction")) {
				while (rs.next()) {
					// The column order here must match the parameter order of the
					// OslcInteractionInfo constructor.
					OslcInteractionInfo info = new OslcInteractionInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4),
							rs.getString(5), rs.getString(6), rs.getString(7));
					// computeIfAbsent adds one inner map per provider on that provider's first
					// row. If an interaction name repeats under one provider, the last row wins.
					m.computeIfAbsent(info.getProviderName(), k -> new LinkedHashMap<String, OslcInteractionInfo>()).put(info.getInteractionName(), info);
				}
			} finally {
				db.freeConnection(db.getSystemConnectionKey());
			}
		} catch (Exception e) {
			throw new MXApplicationException("oslc", "oslcloaderr", e);
		}
		// The new map replaces the old one only after the whole read succeeds, so a failed reload
		// leaves the previous data in place.
		interactions = m;
	}

	public void reload() throws MXException
	{
		init();
	}

	public void reload(String key) throws MXException
	{
		// The key is ignored, and every reload re-reads the whole table.
		init();
	}

	public String getName()
	{
		return NAME;
	}

	/** Provider name -> interaction name -> interaction. */
	public Map<String, Map<String, OslcInteractionInfo>> getAllInteractions()
	{
		// Callers get the held map itself. A reload installs a new map rather than editing this
		// one, so a reference kept across a reload still shows the old data.
		return interactions;
	}

	public Map<String, OslcInteractionInfo> getAllInteractionsForProvider(String providerName)
	{
		return interactions.get(providerName);
	}
}
