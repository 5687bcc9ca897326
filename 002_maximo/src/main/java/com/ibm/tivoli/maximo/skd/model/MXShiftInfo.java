package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;

/**
 * One shift of a dispatch resource (its SHIFTINFO property holds them sorted by start): start and
 * end in milliseconds, and the activities marking where the shift starts and ends, if any.
 */
public class MXShiftInfo implements Comparable<MXShiftInfo>, Serializable
{
	private static final long serialVersionUID = 1L;

	private final long shiftStartTime;

	private final long shiftEndTime;

	/**
	 * Null when no activity marks where the shift starts.
	 */
	private MXActivity startlocation;

	private MXActivity endlocation;

	public MXShiftInfo(long shiftStartTime, long shiftEndTime)
	{
		this.shiftStartTime = shiftStartTime;
		this.shiftEndTime = shiftEndTime;
	}

	public long getShiftStartTime()
	{
		return shiftStartTime;
	}

	public long getShiftEndTime()
	{
		return shiftEndTime;
	}

	public MXActivity getStartlocation()
	{
		return startlocation;
	}

	public void setStartlocation(MXActivity startlocation)
	{
		this.startlocation = startlocation;
	}

	public MXActivity getEndlocation()
	{
		return endlocation;
	}

	public void setEndlocation(MXActivity endlocation)
	{
		this.endlocation = endlocation;
	}

	public int compareTo(MXShiftInfo o)
	{
		// Orders by start, then end; the location activities are ignored. Long.compare avoids the
		// overflow a subtraction could give.
		return shiftStartTime != o.shiftStartTime ? Long.compare(shiftStartTime, o.shiftStartTime) : Long.compare(shiftEndTime, o.shiftEndTime);
	}
}
