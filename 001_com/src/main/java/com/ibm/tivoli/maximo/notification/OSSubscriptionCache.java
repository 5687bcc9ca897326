package com.ibm.tivoli.maximo.notification;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.server.MXServer;

/**
 * The cache as callers reach it: the OSSubscriptionCacheImpl the server registered under its name. When the
 * server has none yet, one is loaded and registered, so the first caller sees it filled.
 */
public final class OSSubscriptionCache
{
	private OSSubscriptionCache()
	{
	}

	/**
	 * Synchronized, so only one caller can load and register the subscription cache.
	 */
	public static synchronized OSSubscriptionCacheImpl getInstance()
	{
		MXServer server = MXServer.getMXServer();
		// The match is by class, so a cache registered under any name is reused.
		for (String name : server.getMaximoCacheNames())
		{
			MaximoCache cache = server.getFromMaximoCache(name);
			if (cache instanceof OSSubscriptionCacheImpl)
				return (OSSubscriptionCacheImpl) cache;
		}
		try
		{
			OSSubscriptionCacheImpl cache = new OSSubscriptionCacheImpl();
			cache.init();
			server.addToMaximoCache(cache.getName(), cache);
			return cache;
		}
		catch (Exception e)
		{
			MicUtil.INTEGRATIONLOGGER.error(e.getMessage(), e);
			// When the load fails, the error is logged and null is returned. A later call tries
			// again.
			return null;
		}
	}
}
