package com.ibm.tivoli.maximo.notification;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.server.MXServer;

/**
 * The cache as callers reach it: the RecordTouchedCacheImpl the server registered under its name. When the
 * server has none yet, one is loaded and registered, so the first caller sees it filled.
 */
public final class RecordTouchedCache
{
	private RecordTouchedCache()
	{
	}

	/**
	 * Synchronized, so concurrent first callers cannot each register their own cache.
	 */
	public static synchronized RecordTouchedCacheImpl getInstance()
	{
		MXServer server = MXServer.getMXServer();
		// Any registered RecordTouchedCacheImpl is reused, whatever its name.
		for (String name : server.getMaximoCacheNames())
		{
			MaximoCache cache = server.getFromMaximoCache(name);
			if (cache instanceof RecordTouchedCacheImpl)
				return (RecordTouchedCacheImpl) cache;
		}
		try
		{
			RecordTouchedCacheImpl cache = new RecordTouchedCacheImpl();
			cache.init();
			server.addToMaximoCache(cache.getName(), cache);
			return cache;
		}
		catch (Exception e)
		{
			MicUtil.INTEGRATIONLOGGER.error(e.getMessage(), e);
			// When the load fails, the error is logged and null is returned. Nothing is cached, so
			// the next call retries.
			return null;
		}
	}
}
