package com.ibm.tivoli.maximo.skd.applet.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/**
 * The scheduler's date arithmetic in the default time zone.
 */
public class DateTimeUtilityTest
{
	/** On the day the clocks go forward (a 23-hour day) the day still ends at 23:59. */
	@Test
	public void lastMinuteOfADaylightSavingDay()
	{
		TimeZone zone = TimeZone.getDefault();
		// Calendar.getInstance uses the default zone, so the zone is swapped here and restored in
		// finally for the tests that follow.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try
		{
			Calendar c = Calendar.getInstance();
			c.clear();
			// Noon, well away from the skipped early-morning hour.
			c.set(2026, Calendar.MARCH, 8, 12, 0);
			c.setTime(DateTimeUtility.getLastHourMinuteForDate(c.getTime()));
			assertEquals(8, c.get(Calendar.DAY_OF_MONTH));
			assertEquals(23, c.get(Calendar.HOUR_OF_DAY));
			assertEquals(59, c.get(Calendar.MINUTE));
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
	}
}
