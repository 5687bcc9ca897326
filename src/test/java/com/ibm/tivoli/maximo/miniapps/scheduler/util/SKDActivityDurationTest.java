package com.ibm.tivoli.maximo.miniapps.scheduler.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import com.ibm.tivoli.maximo.skd.model.MXGanttModel;

import ilog.views.gantt.IlvTimeInterval;

import psdi.security.UserInfo;

/**
 * Working hours of a schedule whose shift runs 08:00-17:00: the nights between are non-working.
 */
public class SKDActivityDurationTest
{
	/**
	 * The given hour on the day'th day after a fixed start. clear() zeroes the seconds and
	 * milliseconds, so equal arguments give equal Dates.
	 */
	private static Date at(int day, int hour)
	{
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2026, Calendar.MARCH, 2 + day, hour, 0);
		return c.getTime();
	}

	private SKDActivityDuration duration()
	{
		MXGanttModel model = new MXGanttModel();
		// Start/end pairs for three 08:00-17:00 shifts on days 0 to 2.
		model.setMergedWorkPeriod(new ArrayList<Date>(Arrays.asList(at(0, 8), at(0, 17), at(1, 8), at(1, 17), at(2, 8), at(2, 17))));
		// The non-working periods fill every gap between those shifts, 17:00 to 08:00, including
		// the night after the last shift.
		model.setMergedNonWorkPeriod(new ArrayList<Date>(Arrays.asList(at(0, 17), at(1, 8), at(1, 17), at(2, 8), at(2, 17), at(3, 8))));
		return new SKDActivityDuration(new UserInfo("PLANNER", "PLANNER", true), model);
	}

	@Test
	public void workingHoursLeaveOutTheNight() throws Exception
	{
		// 08:00 to 12:00 the next day: 28 elapsed hours less the 15-hour night.
		assertEquals(13.0, duration().getWorkingHoursBetweenStartAndEndDates(at(0, 8), at(1, 12)), 1e-9);
	}

	@Test
	public void interruptibleWorkGoesOnNextMorning() throws Exception
	{
		SKDActivityDuration d = duration();
		// 4 working hours from 15:00: two today, two tomorrow from 08:00.
		assertEquals(at(1, 10), d.addWorkingHours(at(0, 15), 4, true));
		// Work that may not be interrupted runs through the night.
		assertEquals(at(0, 19), d.addWorkingHours(at(0, 15), 4, false));
	}

	@Test
	public void uninterruptedWorkInsideItsShiftStays() throws Exception
	{
		// 09:00 to 12:00 of the second day lies within that day's shift.
		IlvTimeInterval t = duration().getActivityStartAndEndDates(at(1, 9), at(1, 12), 3, false, (String) null);
		assertEquals(at(1, 9), t.getStart());
		assertEquals(at(1, 12), t.getEnd());
	}
}
