package com.ibm.tivoli.maximo.oslc.provider;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.server.MXServer;

/**
 * The cache as callers reach it: the RESTSysActionCacheImpl the server registered under its name. When the
 * server has none yet, one is loaded and registered, so the first caller sees it filled.
 */
public final class RESTSysActionCache
{
	private RESTSysActionCache()
	{
	}

	public static synchronized RESTSysActionCacheImpl getInstance()
	{
		MXServer server = MXServer.getMXServer();
		// Found by type, not by name: the first registered RESTSysActionCacheImpl is returned.
		for (String name : server.getMaximoCacheNames())
		{
			MaximoCache cache = server.getFromMaximoCache(name);
			if (cache instanceof RESTSysActionCacheImpl)
				return (RESTSysActionCacheImpl) cache;
		}
		try
		{
			RESTSysActionCacheImpl cache = new RESTSysActionCacheImpl();
			cache.init();
			server.addToMaximoCache(cache.getName(), cache);
			return cache;
		}
		catch (Exception e)
		{
			// A failed load logs and yields null; nothing is registered, so the next call loads
			// again.
			MicUtil.INTEGRATIONLOGGER.error(e.getMessage(), e);
			return null;
		}
	}
}
