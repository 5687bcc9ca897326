package com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.data;

import java.util.Date;

/**
 * One working period of a shift: its start and end.  Shifts sort by start, then end, as the
 * resource data keeps them in a TreeSet.
 */
public class Shift implements Comparable<Shift>
{
	public Date shiftStartDate;

	Date shiftEndDate;

	public Shift(Date shiftStartDate, Date shiftEndDate)
	{
		this.shiftStartDate = shiftStartDate;
		this.shiftEndDate = shiftEndDate;
	}

	public Date getShiftStartDate()
	{
		return shiftStartDate;
	}

	public Date getShiftEndDate()
	{
		return shiftEndDate;
	}

	public int compareTo(Shift other)
	{
		int c = shiftStartDate.compareTo(other.shiftStartDate);
		// When both ends are the same object (both null included), the start alone decides. Ends
		// break ties so that a TreeSet keeps shifts that differ only in their end.
		if (c != 0 || shiftEndDate == other.shiftEndDate)
			return c;
		// A null end sorts before any end that is set.
		return shiftEndDate == null ? -1 : other.shiftEndDate == null ? 1 : shiftEndDate.compareTo(other.shiftEndDate);
	}
}
