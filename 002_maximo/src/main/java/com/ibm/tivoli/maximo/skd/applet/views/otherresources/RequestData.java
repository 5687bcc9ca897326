/*
 * The argument of AvailabilityDataManager, whose createUrl appends toString as the query string.
 * equals and hashCode use all four fields, so two requests for the same object over the same
 * window are equal.
 */
package com.ibm.tivoli.maximo.skd.applet.views.otherresources;

import java.io.Serializable;
import java.util.Date;

import com.ibm.tivoli.maximo.skd.model.MXActivity;

/**
 * Asks for the availability of the other resources of one work order or PM (its reference object
 * name and id) over a time window.
 */
public class RequestData implements Serializable
{
	private static final long DAY = 24L * 60 * 60 * 1000;

	public String objectRef;

	public Long objectId;

	public long startTime;

	public long endTime;

	public RequestData()
	{
	}

	/** The activity's object over the activity's own times. */
	public RequestData(MXActivity act)
	{
		objectRef = (String) act.getProperty("_REFOBJECTNAME");
		objectId = (Long) act.getProperty("_OBJECTID");
		Date start = act.getStartTime();
		Date end = act.getEndTime();
		// A missing start falls back to now and a missing end to the start, which gives an empty
		// window rather than a null time.
		startTime = start == null ? System.currentTimeMillis() : start.getTime();
		endTime = end == null ? startTime : end.getTime();
	}

	public void padStart(int days)
	{
		// The product is long because DAY is long, so padStart(3) moves the start back 259,200,000
		// ms with no int overflow.
		startTime -= days * DAY;
	}

	public void padEnd(int days)
	{
		endTime += days * DAY;
	}

	public RequestData copy()
	{
		RequestData r = new RequestData();
		r.objectRef = objectRef;
		r.objectId = objectId;
		r.startTime = startTime;
		r.endTime = endTime;
		return r;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof RequestData))
		{
			return false;
		}
		RequestData r = (RequestData) o;
		return eq(objectRef, r.objectRef) && eq(objectId, r.objectId) && startTime == r.startTime && endTime == r.endTime;
	}

	private static boolean eq(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode()
	{
		// Unequal requests can share a hash: the times are mixed only by XOR, so swapping start
		// and end gives the same value.
		return (objectRef == null ? 0 : objectRef.hashCode()) * 31 + (objectId == null ? 0 : objectId.hashCode())
				+ (int) (startTime ^ endTime);
	}

	@Override
	public String toString()
	{
		return "objectref=" + objectRef + "&objectid=" + objectId + "&start=" + startTime + "&end=" + endTime;
	}
}
