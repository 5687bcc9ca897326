package com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.data;

import java.util.Date;

/**
 * One working period of a shift: its start and end.
 */
public class Shift
{
	Date shiftStartDate;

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
}
