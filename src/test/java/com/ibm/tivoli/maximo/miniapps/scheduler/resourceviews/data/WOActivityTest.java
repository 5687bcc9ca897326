package com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.data;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import com.ibm.tivoli.maximo.skd.model.MXGanttModel;

import psdi.security.UserInfo;

/**
 * An assignment's labor minutes go to the shift buckets it overlaps: each shift its overlap, the
 * last one what is left.
 */
public class WOActivityTest
{
	private static Date at(int day, int hour)
	{
		// clear() zeroes the seconds and milliseconds, so the dates compare exactly. Times are
		// read in the default time zone.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2026, Calendar.MARCH, 2 + day, hour, 0);
		return c.getTime();
	}

	private final UserInfo user = new UserInfo("PLANNER", "PLANNER", true);

	@Test
	public void minutesSplitOverOverlappingShifts()
	{
		// 15:00-19:00, 4 hours for 2 laborers: 480 labor minutes over the day and evening shifts.
		WOActivity a = new WOActivity(at(0, 15), at(0, 19), 4, 2, false, false);
		a.addOverlappingShifts(new Shift(at(0, 8), at(0, 17)));
		a.addOverlappingShifts(new Shift(at(0, 17), at(1, 1)));
		MXGanttModel model = new MXGanttModel();
		// The day shift overlaps 15:00 to 17:00, giving 2 h × 2 laborers = 240 minutes. The
		// evening shift gets the rest, 480 − 240 = 240.
		assertEquals(240.0, a.getHoursInShift(at(0, 8), user, model), 1e-9);
		assertEquals(240.0, a.getHoursInShift(at(0, 17), user, model), 1e-9);
		// A start that matches no shift gets nothing.
		assertEquals(0.0, a.getHoursInShift(at(1, 8), user, model), 1e-9);
	}

	@Test
	public void overlappingShiftIsTrimmedUnlessAllowed()
	{
		WOActivity a = new WOActivity(at(0, 8), at(0, 12), 4, 1, false, false);
		a.addOverlappingShifts(new Shift(at(0, 8), at(0, 17)));
		Shift overlapping = new Shift(at(0, 12), at(0, 20));
		a.addOverlappingShifts(overlapping);
		// The overlapping shift's start is pushed from 12:00 to 17:00, where the first shift ends.
		assertEquals(at(0, 17), overlapping.getShiftStartDate());
		// A shift wholly inside another is left empty and dropped.
		a.addOverlappingShifts(new Shift(at(0, 9), at(0, 10)));
		assertEquals(2, a.getOverlappingShiftsCount());
	}
}
