package com.ibm.tivoli.maximo.skd.applet.ext;

import java.util.Date;

/** The start and end that a critical-path extension proposes for an activity. */
public class SKDCPMAdjustedActivityData
{
	/**
	 * A plain holder: either date may be left null, and nothing checks that the start comes first.
	 */
	private Date startTime;

	private Date endTime;

	public Date getStartTime()
	{
		return startTime;
	}

	public void setStartTime(Date startTime)
	{
		this.startTime = startTime;
	}

	public Date getEndTime()
	{
		return endTime;
	}

	public void setEndTime(Date endTime)
	{
		this.endTime = endTime;
	}
}
