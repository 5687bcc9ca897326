/*
 * Stores each value and its put time in two maps kept in step under the instance lock; get drops
 * an expired entry only when it reads it.
 */
package com.ibm.tivoli.maximo.skd.applet.util;

import java.util.HashMap;
import java.util.Map;

/** A map whose entries expire a fixed number of milliseconds after they were put. */
public class SimpleMapCache<K, V>
{
	private final long expiry;

	private final Map<K, V> values = new HashMap<K, V>();

	private final Map<K, Long> times = new HashMap<K, Long>();

	public SimpleMapCache(long expiry)
	{
		this.expiry = expiry;
	}

	public synchronized V get(K key)
	{
		Long t = times.get(key);
		if (t == null)
		{
			return null;
		}
		// The test is strict: with expiry 1000 and a put at 0, the value is still returned at 1000
		// and removed at 1001.
		if (System.currentTimeMillis() - t > expiry)
		{
			values.remove(key);
			times.remove(key);
			return null;
		}
		return values.get(key);
	}

	public synchronized void put(K key, V value)
	{
		values.put(key, value);
		times.put(key, System.currentTimeMillis());
	}

	public synchronized void clearAllItems()
	{
		values.clear();
		times.clear();
	}
}
