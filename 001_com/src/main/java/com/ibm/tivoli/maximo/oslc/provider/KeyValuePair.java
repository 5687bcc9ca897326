package com.ibm.tivoli.maximo.oslc.provider;

/**
 * A key with its value (a group of an insight with its score).
 */
public class KeyValuePair<K, V>
{
	private final K key;
	private final V value;

	/**
	 * Both parts are fixed once built; either may be null.
	 */
	public KeyValuePair(K key, V value)
	{
		this.key = key;
		this.value = value;
	}

	public K getKey()
	{
		return key;
	}

	public V getValue()
	{
		return value;
	}
}
