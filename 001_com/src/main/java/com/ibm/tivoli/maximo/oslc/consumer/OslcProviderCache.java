/*
 * Holds every oslcprovider row as an OslcProviderInfo keyed by provider name. getInstance returns
 * the copy registered with the server, and creates, loads and registers it on the first call. A
 * reload swaps in a freshly read map.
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
 * The OSLC providers (oslcprovider) by name. Registered with the server as cache "OSLCPROVIDER" by its first caller;
 * reload re-reads the table.
 */
public class OslcProviderCache implements MaximoCache
{
	public static final String NAME = "OSLCPROVIDER";
	private Map<String, OslcProviderInfo> providers = new LinkedHashMap<String, OslcProviderInfo>();

	public static synchronized OslcProviderCache getInstance() throws MXException
	{
		MXServer server = MXServer.getMXServer();
		MaximoCache cache = server.getFromMaximoCache(NAME);
		if (cache instanceof OslcProviderCache)
			return (OslcProviderCache) cache;
		OslcProviderCache c = new OslcProviderCache();
		c.init();
		server.addToMaximoCache(NAME, c);
		return c;
	}

	public void init() throws MXException
	{
		Map<String, OslcProviderInfo> m = new LinkedHashMap<String, OslcProviderInfo>();
		try {
			DBManager db = MXServer.getMXServer().getDBManager();
			Connection con = db.getConnection(db.getSystemConnectionKey());
			try (Statement s = con.createStatement();
					ResultSet rs = s.executeQuery("select providername, endpointname from oslcprovider")) {
				// If a provider name repeats, the last row read wins. The end point name is stored
				// as read and may be null.
				while (rs.next())
					m.put(rs.getString(1), new OslcProviderInfo(rs.getString(1), rs.getString(2)));
			} finally {
				// The system connection is returned in finally, also when the query fails.
				db.freeConnection(db.getSystemConnectionKey());
			}
		} catch (Exception e) {
			// Any failure, including a database error, is reported as the oslc message
			// oslcloaderr, and providers keeps its previous map.
			throw new MXApplicationException("oslc", "oslcloaderr", e);
		}
		providers = m;
	}

	public void reload() throws MXException
	{
		init();
	}

	public void reload(String key) throws MXException
	{
		// The key is ignored, and the whole table is re-read.
		init();
	}

	public String getName()
	{
		return NAME;
	}

	/** The provider of that name, or null. */
	public OslcProviderInfo getProvider(String name)
	{
		return providers.get(name);
	}
}
