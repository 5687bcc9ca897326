package com.ibm.tivoli.oslc.util.timedresource;

import java.util.HashMap;
import java.util.Map;

/**
 * Named caches of resources that live for a given number of seconds (stable paging keeps its
 * record set here between requests).
 */
public class TimedResourceCacheFactory
{
	private static final Map<String, TimedResourceCache> caches = new HashMap<String, TimedResourceCache>();

	/**
	 * Synchronized so that callers asking for the same name at the same time get one shared cache.
	 * A cache once made stays for the life of the class.
	 */
	public static synchronized TimedResourceCache getCache(String name)
	{
		TimedResourceCache c = caches.get(name);
		if (c == null) {
			c = new TimedResourceCache();
			caches.put(name, c);
		}
		return c;
	}

	public static class TimedResourceCache
	{
		private final Map<String, Object[]> resources = new HashMap<String, Object[]>();
		/**
		 * 300000 ms is five minutes.
		 */
		private long lifeSpanMillis = 300000L;

		public synchronized Object getResource(String id)
		{
			Object[] e = resources.get(id);
			if (e == null)
				return null;
			// Expiry is checked only on a read; an entry never read again stays in the map.
			if (System.currentTimeMillis() - (Long) e[1] > lifeSpanMillis) {
				resources.remove(id);
				return null;
			}
			// A read restarts the life span, so an entry expires a span after its last use, not
			// after it was put.
			e[1] = System.currentTimeMillis();
			return e[0];
		}

		public synchronized void putResource(String id, Object resource)
		{
			resources.put(id, new Object[] { resource, System.currentTimeMillis() });
		}

		/** Seconds a resource stays after its last use. */
		public synchronized void setLifeSpan(int seconds)
		{
			// The long factor keeps large spans from overflowing int, e.g. 600 seconds gives
			// 600000 ms.
			lifeSpanMillis = seconds * 1000L;
		}
	}
}
