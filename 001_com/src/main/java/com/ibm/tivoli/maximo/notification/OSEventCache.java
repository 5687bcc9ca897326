package com.ibm.tivoli.maximo.notification;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.server.MXServer;

/**
 * The cache as callers reach it: the OSEventCacheImpl the server registered under its name. When the
 * server has none yet, one is loaded and registered, so the first caller sees it filled.
 */
public final class OSEventCache
{
	private OSEventCache()
	{
	}

	/**
	 * Synchronized, so a concurrent first use cannot register two event caches.
	 */
	public static synchronized OSEventCacheImpl getInstance()
	{
		MXServer server = MXServer.getMXServer();
		// The search is by class, not by name: the first OSEventCacheImpl found is the one
		// returned.
		for (String name : server.getMaximoCacheNames())
		{
			MaximoCache cache = server.getFromMaximoCache(name);
			if (cache instanceof OSEventCacheImpl)
				return (OSEventCacheImpl) cache;
		}
		try
		{
			OSEventCacheImpl cache = new OSEventCacheImpl();
			cache.init();
			server.addToMaximoCache(cache.getName(), cache);
			return cache;
		}
		catch (Exception e)
		{
			MicUtil.INTEGRATIONLOGGER.error(e.getMessage(), e);
			// When the load fails, callers get null after the error is logged.
			return null;
		}
	}
}
