package com.ibm.tivoli.maximo.oslc.provider.bus;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.server.MXServer;

/**
 * The cache as callers reach it: the BusCacheImpl the server registered under its name. When the
 * server has none yet, one is loaded and registered, so the first caller sees it filled.
 */
public final class BusCache
{
	private BusCache()
	{
	}

	/**
	 * It is synchronized so that two first callers cannot both load and register a cache.
	 */
	public static synchronized BusCacheImpl getInstance()
	{
		MXServer server = MXServer.getMXServer();
		// The cache is found by its type, not by its name.
		for (String name : server.getMaximoCacheNames())
		{
			MaximoCache cache = server.getFromMaximoCache(name);
			if (cache instanceof BusCacheImpl)
				return (BusCacheImpl) cache;
		}
		try
		{
			BusCacheImpl cache = new BusCacheImpl();
			cache.init();
			server.addToMaximoCache(cache.getName(), cache);
			return cache;
		}
		catch (Exception e)
		{
			MicUtil.INTEGRATIONLOGGER.error(e.getMessage(), e);
			return null;
		}
	}
}
