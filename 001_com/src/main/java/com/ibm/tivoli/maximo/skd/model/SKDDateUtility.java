package com.ibm.tivoli.maximo.skd.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Date arithmetic for the scheduler in a user's locale and time zone. Durations are in hours.
 */
public class SKDDateUtility {

	private static Calendar calendar(Locale l, TimeZone tz, Date d) {
		// A null zone or locale falls back to the JVM default.
		Calendar c = Calendar.getInstance(tz != null ? tz : TimeZone.getDefault(), l != null ? l : Locale.getDefault());
		c.setTime(d);
		return c;
	}

	/** The date at midnight of its day. */
	public static Date getDateOnly(Locale l, TimeZone tz, Date d) {
		if (d == null) {
			return null;
		}
		Calendar c = calendar(l, tz, d);
		// Midnight is taken in tz, so one instant can map to different days in different zones.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** The day of date with the time of day of time. */
	public static Date combineDateTime(Locale l, TimeZone tz, Date date, Date time) {
		Calendar c = calendar(l, tz, date);
		Calendar t = calendar(l, tz, time);
		c.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
		c.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
		c.set(Calendar.SECOND, t.get(Calendar.SECOND));
		// Milliseconds are cleared, not taken from time.
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public static Date addDays(Locale l, TimeZone tz, Date d, int days) {
		Calendar c = calendar(l, tz, d);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/** The end of a period of the given hours that starts at start. */
	public static Date findEndDate(Locale l, TimeZone tz, Date start, double hours) {
		// This is plain elapsed time that ignores locale, zone, shifts and DST; 1.5 hours adds
		// 5,400,000 ms.
		return new Date(start.getTime() + Math.round(hours * 3600000d));
	}

	/** The start of a period of the given hours that ends at end. */
	public static Date findStartDate(Locale l, TimeZone tz, Date end, double hours) {
		return new Date(end.getTime() - Math.round(hours * 3600000d));
	}

	/**
	 * Pairs consecutive dates of the list into begin/end periods, keyed by begin.
	 */
	public static TreeMap<Date, Date> getStartEndMap(Locale l, TimeZone tz, ArrayList<Date> periods) {
		TreeMap<Date, Date> map = new TreeMap<Date, Date>();
		Iterator<Date> it = periods.iterator();
		while (it.hasNext()) {
			Date begin = it.next();
			// A last date without a partner is dropped: [a, b, c] gives {a=b}. A repeated begin
			// keeps the later end.
			if (!it.hasNext()) {
				break;
			}
			map.put(begin, it.next());
		}
		return map;
	}
}
