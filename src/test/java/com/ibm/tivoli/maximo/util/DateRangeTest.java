package com.ibm.tivoli.maximo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * Work periods as pairs of dates, and the overlap and widening rules of DateRange.
 */
public class DateRangeTest
{
	/**
	 * One hour in milliseconds.
	 */
	private static final long H = 3600000L;
	/**
	 * A fixed base instant, so the ranges do not depend on the clock.
	 */
	private static final long T0 = 1700000000000L;

	private static Date h(int hours)
	{
		// H is a long, so hours * H is computed in long and cannot overflow int.
		return new Date(T0 + hours * H);
	}

	@Test
	public void workPeriodDatesPairIntoRanges()
	{
		List<Date> shiftDates = Arrays.asList(h(0), h(8), h(24), h(32), h(48));
		// Dates pair as start and end; the fifth date has no partner and is dropped.
		List<DateRange> periods = IterableDateRange.toDateRangeList(shiftDates, false);
		assertEquals(Arrays.asList(new DateRange(h(0), h(8)), new DateRange(h(24), h(32))), periods);
		// Shifted by one: the first date is dropped, so the gaps between periods pair up.
		assertEquals(Arrays.asList(new DateRange(h(8), h(24)), new DateRange(h(32), h(48))),
				IterableDateRange.toDateRangeList(shiftDates, true));
		// toDateList flattens the ranges back into start and end dates, in order.
		assertEquals(Arrays.asList(h(0), h(8), h(24), h(32)), IterableDateRange.toDateList(periods));
	}

	@Test
	public void overlapCountsButTouchingDoesNot()
	{
		DateRange day = new DateRange(h(8), h(16));
		assertTrue(day.intersects(h(8)));
		assertTrue(day.intersects(new Range<Date>(h(12), h(20))));
		// The ranges only touch at h(16); a shared end point is not an overlap.
		assertFalse(day.intersects(new DateRange(h(16), h(20))));
		assertFalse(day.intersects(new DateRange(h(17), h(20))));
		assertTrue(day.before(h(17)));
	}

	@Test
	public void widensToCoverOtherThenByRemainingDays()
	{
		DateRange r = new DateRange(h(48), h(72));
		r.expandRange(5, new DateRange(h(0), h(72)));
		// Start already moved back 2 days to cover the other range, so 3 more; the end moves 5.
		assertEquals(new DateRange(h(-72), h(72 + 120)), r);

		DateRange reversed = new DateRange(h(10), h(2));
		// normalize swaps start and end when the start is after the end.
		reversed.normalize();
		assertEquals(new DateRange(h(2), h(10)), reversed);
		assertEquals(8 * H, reversed.getDurationInMillis());
	}
}
