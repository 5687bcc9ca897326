package com.ibm.tivoli.maximo.oslc.provider;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.server.MXServer;

/**
 * The cache as callers reach it: the ImageLibCacheImpl the server registered under its name. When the
 * server has none yet, one is loaded and registered, so the first caller sees it filled.
 */
public final class ImageLibCache
{
	private ImageLibCache()
	{
	}

	/**
	 * Synchronized so two first callers cannot both build and register a cache. Returns null when
	 * loading fails; the error is only logged.
	 */
	public static synchronized ImageLibCacheImpl getInstance()
	{
		MXServer server = MXServer.getMXServer();
		// Found by type, whatever name it was registered under.
		for (String name : server.getMaximoCacheNames())
		{
			MaximoCache cache = server.getFromMaximoCache(name);
			if (cache instanceof ImageLibCacheImpl)
				return (ImageLibCacheImpl) cache;
		}
		try
		{
			ImageLibCacheImpl cache = new ImageLibCacheImpl();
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
