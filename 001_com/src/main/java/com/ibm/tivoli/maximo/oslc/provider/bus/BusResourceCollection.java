package com.ibm.tivoli.maximo.oslc.provider.bus;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection resource of the server bus: its member resources and, when known, their total
 * count (-1 when not given).
 */
public class BusResourceCollection extends BusResource
{
	/**
	 * Members keep the order in which they are added.
	 */
	private final List<BusResource> members = new ArrayList<BusResource>();
	/**
	 * -1 means the total count is unknown.
	 */
	private int totalCount = -1;

	public BusResourceCollection()
	{
	}

	public BusResourceCollection(String uri)
	{
		super(uri);
	}

	public void addResource(BusResource resource)
	{
		members.add(resource);
	}

	public List<BusResource> getMembers()
	{
		return members;
	}

	public int getTotalCount()
	{
		return totalCount;
	}

	public void setTotalCount(int totalCount)
	{
		this.totalCount = totalCount;
	}
}
