package com.ibm.tivoli.maximo.oslc.provider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The REST actions an object structure offers, by action name. No per-structure actions are
 * defined here, so each structure has none.
 */
public class OslcActionCache
{
	private static final OslcActionCache instance = new OslcActionCache();

	public static OslcActionCache getInstance()
	{
		return instance;
	}

	public Map<String, OslcActionInfo> getActions(String osName)
	{
		return new LinkedHashMap<String, OslcActionInfo>();
	}
}
