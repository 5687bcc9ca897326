package com.ibm.tivoli.maximo.skd.util;

import java.util.Calendar;
import java.util.Date;

/**
 * The window a crew project shows, counted in days from today.
 */
public class SKDCrewActivityUtil {

	/**
	 * {days from today to the start date (negative when it has passed; 0 without a start date),
	 * days shown: 1 for the daily view (viewtype true), 7 for the weekly view}.
	 */
	public static int[] setActivityShowDays(Date startDate, boolean viewtype) {
		int showOldDays = 0;
		if (startDate != null) {
			// Both dates are cut to midnight and the difference rounded, so a daylight-saving day
			// of 23 or 25 hours still counts as one day.
			showOldDays = (int) Math.round((dayOf(startDate) - dayOf(new Date())) / 86400000d);
		}
		return new int[] { showOldDays, viewtype ? 1 : 7 };
	}

	/**
	 * Midnight of the date's day in the default time zone.
	 */
	private static long dayOf(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
