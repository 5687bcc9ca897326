package com.ibm.tivoli.maximo.oslc.provider;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.server.MXServer;

/**
 * The cache as callers reach it: the OSTemplateCacheImpl the server registered under its name. When the
 * server has none yet, one is loaded and registered, so the first caller sees it filled.
 */
public final class OSTemplateCache
{
	private OSTemplateCache()
	{
	}

	/**
	 * Synchronized so that two first callers cannot both load and register a cache. A failure to
	 * load is logged and gives null, which callers must handle.
	 */
	public static synchronized OSTemplateCacheImpl getInstance()
	{
		MXServer server = MXServer.getMXServer();
		for (String name : server.getMaximoCacheNames())
		{
			MaximoCache cache = server.getFromMaximoCache(name);
			if (cache instanceof OSTemplateCacheImpl)
				return (OSTemplateCacheImpl) cache;
		}
		try
		{
			OSTemplateCacheImpl cache = new OSTemplateCacheImpl();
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
