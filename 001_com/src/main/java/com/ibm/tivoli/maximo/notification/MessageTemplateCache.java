package com.ibm.tivoli.maximo.notification;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.server.MXServer;

/**
 * The cache as callers reach it: the MessageTemplateCacheImpl the server registered under its name. When the
 * server has none yet, one is loaded and registered, so the first caller sees it filled.
 */
public final class MessageTemplateCache
{
	private MessageTemplateCache()
	{
	}

	/**
	 * Only one thread at a time looks up, loads or registers the template cache.
	 */
	public static synchronized MessageTemplateCacheImpl getInstance()
	{
		MXServer server = MXServer.getMXServer();
		// The cache is found by its class, whatever name it was registered under.
		for (String name : server.getMaximoCacheNames())
		{
			MaximoCache cache = server.getFromMaximoCache(name);
			if (cache instanceof MessageTemplateCacheImpl)
				return (MessageTemplateCacheImpl) cache;
		}
		try
		{
			MessageTemplateCacheImpl cache = new MessageTemplateCacheImpl();
			cache.init();
			server.addToMaximoCache(cache.getName(), cache);
			return cache;
		}
		catch (Exception e)
		{
			MicUtil.INTEGRATIONLOGGER.error(e.getMessage(), e);
			// When the load fails, the error is logged and null is returned. Nothing stays
			// registered by this call, so the next call retries.
			return null;
		}
	}
}
