package com.ibm.tivoli.maximo.oslc.provider.bus;

import java.util.List;

/**
 * Where a bus request stands: the path below the member (first element is the resource's own
 * context) and the resource of the level above, if any.
 */
public class ResourceContext
{
	private final List<String> path;
	private final BusResource parent;

	/**
	 * Nested resources get a path without the elements already consumed.
	 */
	public ResourceContext(List<String> path, BusResource parent)
	{
		this.path = path;
		this.parent = parent;
	}

	public List<String> getPath()
	{
		return path;
	}

	public BusResource getParent()
	{
		return parent;
	}
}
