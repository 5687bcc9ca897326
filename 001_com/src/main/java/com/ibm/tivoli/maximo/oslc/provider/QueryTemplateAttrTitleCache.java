package com.ibm.tivoli.maximo.oslc.provider;

import psdi.iface.mic.MicUtil;
import psdi.mbo.MaximoCache;
import psdi.server.MXServer;
import psdi.server.event.EventTopicTree;

/**
 * The cache as callers reach it: the QueryTemplateAttrTitleCacheImpl the server registered under its name. When the
 * server has none yet, one is loaded and registered, so the first caller sees it filled; its
 * QueryTemplateMboEventListener is then registered on the add, update and delete topics of
 * QUERYTEMPLATEATTR, so committed changes refresh the titles.
 */
public final class QueryTemplateAttrTitleCache
{
	private QueryTemplateAttrTitleCache()
	{
	}

	/**
	 * Unlike the other caches, a new one also gets its event listener registered.
	 */
	public static synchronized QueryTemplateAttrTitleCacheImpl getInstance()
	{
		MXServer server = MXServer.getMXServer();
		for (String name : server.getMaximoCacheNames())
		{
			MaximoCache cache = server.getFromMaximoCache(name);
			if (cache instanceof QueryTemplateAttrTitleCacheImpl)
				return (QueryTemplateAttrTitleCacheImpl) cache;
		}
		try
		{
			// The cache is registered before the listeners; if registering a listener fails, null
			// is returned but later calls find the cache and register no listeners.
			QueryTemplateAttrTitleCacheImpl cache = new QueryTemplateAttrTitleCacheImpl();
			cache.init();
			server.addToMaximoCache(cache.getName(), cache);
			EventTopicTree topics = MXServer.getEventTopicTree();
			QueryTemplateMboEventListener listener = new QueryTemplateMboEventListener();
			for (String event : new String[] { "add", "update", "delete" })
				topics.register("maximo.querytemplateattr." + event, listener, true);
			return cache;
		}
		catch (Exception e)
		{
			MicUtil.INTEGRATIONLOGGER.error(e.getMessage(), e);
			return null;
		}
	}
}
