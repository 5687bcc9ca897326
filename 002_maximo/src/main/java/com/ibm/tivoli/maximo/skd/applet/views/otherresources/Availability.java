package com.ibm.tivoli.maximo.skd.applet.views.otherresources;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The answer to a RequestData: for each other resource of the object, the periods of the window
 * in which it is available or taken.
 */
public class Availability implements Serializable
{
	/** A period of a resource. */
	public static class Period implements Serializable
	{
		public final Date start;

		public final Date end;

		public final boolean available;

		/**
		 * May be null; the chart then labels the period with its resource's name.
		 */
		public final String description;

		public Period(Date start, Date end, boolean available, String description)
		{
			this.start = start;
			this.end = end;
			this.available = available;
			this.description = description;
		}
	}

	/** A resource (rotating tool, asset, item, ...) and its periods. */
	public static class Resource implements Serializable
	{
		public final String id;

		public final String name;

		/**
		 * Periods are kept in the order the data manager adds them; the list is filled after
		 * construction.
		 */
		public final List<Period> periods = new ArrayList<Period>();

		public Resource(String id, String name)
		{
			this.id = id;
			this.name = name;
		}
	}

	private final RequestData request;

	/**
	 * getResources returns this list itself, and callers add to it directly.
	 */
	private final List<Resource> resources = new ArrayList<Resource>();

	public Availability(RequestData request)
	{
		this.request = request;
	}

	public RequestData getRequest()
	{
		return request;
	}

	public List<Resource> getResources()
	{
		return resources;
	}
}
