package com.ibm.tivoli.maximo.skd.applet.views.otherresources;

import com.ibm.tivoli.maximo.skd.applet.CachedDataManager;

import psdi.util.MXSession;

/**
 * Fetches the other resources' availability for a request, keeping answers for five minutes.
 * The scheduler service of this server has no call that answers it, so a fetch that reaches the
 * server fails (the view then reports the server error).
 */
public class AvailabilityDataManager extends CachedDataManager<RequestData, Availability>
{
	public AvailabilityDataManager()
	{
		super(5 * 60 * 1000L);
	}

	@Override
	protected String createUrl(RequestData args)
	{
		return "otherresourcesavailability?" + args;
	}

	@Override
	protected Availability getRemoteObjectInstance(MXSession session, RequestData args) throws Exception
	{
		throw new UnsupportedOperationException("the scheduler service serves no other-resources availability: " + createUrl(args));
	}
}
