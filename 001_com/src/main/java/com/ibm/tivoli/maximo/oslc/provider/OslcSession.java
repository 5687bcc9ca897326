package com.ibm.tivoli.maximo.oslc.provider;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The REST session of a client: the stable-paging sets it holds.
 */
public class OslcSession
{
	/**
	 * Insertion order kept; an id added twice is stored once.
	 */
	private final Set<String> stableIds = new LinkedHashSet<String>();

	public void addStableId(String id)
	{
		stableIds.add(id);
	}

	public Set<String> getStableIds()
	{
		return stableIds;
	}
}
