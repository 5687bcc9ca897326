package com.ibm.tivoli.maximo.skd.applet.util;

import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date arithmetic of the scheduler: hours as fractions, days, trimming and rounding.
 */
public class DateTimeUtility
{
	private static final long HOUR = 3600000L;

	/** The date moved by a number of hours (fractions allowed; negative moves back). */
	public static Date addHours(Date date, double hours)
	{
		// Rounded to the millisecond, so 1.5 hours adds 5,400,000 ms. A null date throws.
		return new Date(date.getTime() + Math.round(hours * HOUR));
	}

	public static Date addDays(Date date, int days)
	{
		// Uses the default zone, so across a daylight-saving change a day adds 23 or 25 hours and
		// the time of day stays.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/** Midnight at the start of the date's day. */
	public static Date trimToDay(Date date)
	{
		// Midnight in the client's default zone, not the user's.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	// Calendar forms, as the resource views call them (the calendar keeps its zone).
	public static Calendar trimToDay(Calendar c)
	{
		// Works on a clone, so the caller's calendar is unchanged.
		Calendar r = (Calendar) c.clone();
		r.set(Calendar.HOUR_OF_DAY, 0);
		r.set(Calendar.MINUTE, 0);
		r.set(Calendar.SECOND, 0);
		r.set(Calendar.MILLISECOND, 0);
		return r;
	}

	// 23:59 of the calendar's day.
	public static Calendar getLastHourMinuteForDate(Calendar c)
	{
		Calendar r = trimToDay(c);
		r.set(Calendar.HOUR_OF_DAY, 23);
		r.set(Calendar.MINUTE, 59);
		return r;
	}

	/** The date without its seconds and milliseconds. */
	public static Date trimToHourMinute(Date date)
	{
		if (date == null)
			return null;
		return new Date(date.getTime() - date.getTime() % 60000L);
	}

	/** 23:59 of the date's day. */
	public static Date getLastHourMinuteForDate(Date date)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(trimToDay(date));
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		return c.getTime();
	}

	/** The day of the first date with the time of day of the second. */
	public static Date addTime(Date day, Date timeOfDay)
	{
		// Both days are trimmed in the default zone. With a day of 5 May and 14:30 on any date,
		// the result is 5 May 14:30.
		return new Date(trimToDay(day).getTime() + (timeOfDay.getTime() - trimToDay(timeOfDay).getTime()));
	}

	/** Hours from start to end. */
	public static double durationBetweenTwoDates(Date start, Date end)
	{
		// Negative when end is before start. 90 minutes gives 1.5.
		return (end.getTime() - start.getTime()) / (double) HOUR;
	}

	/** Whole days from the first date's day to the second's. */
	public static int timeDiffInDays(Date from, Date to)
	{
		// Rounding lets a 23- or 25-hour day across a daylight-saving change still count as one
		// day.
		return (int) Math.round((trimToDay(to).getTime() - trimToDay(from).getTime()) / (24.0 * HOUR));
	}

	/** The date rounded to a multiple of the given minutes of its hour's day. */
	public static Date roundMinutes(Date date, int minutes, RoundingMode mode)
	{
		// Zero or less returns the same object unchanged.
		if (minutes <= 0)
			return date;
		long step = minutes * 60000L;
		// The grid counts from local midnight, so a step that does not divide a day restarts at
		// midnight.
		long base = trimToDay(date).getTime();
		long offset = date.getTime() - base;
		long q = offset / step;
		long rest = offset % step;
		if (rest != 0)
		{
			// With 15 minutes and HALF_UP, 10:07 gives 10:00 and 10:08 gives 10:15. Modes not
			// named here, such as DOWN or FLOOR, round down.
			boolean up = mode == RoundingMode.UP || mode == RoundingMode.CEILING
					|| (mode == RoundingMode.HALF_UP && rest * 2 >= step)
					|| ((mode == RoundingMode.HALF_DOWN || mode == RoundingMode.HALF_EVEN) && rest * 2 > step);
			if (up)
				q++;
		}
		return new Date(base + q * step);
	}

	/** The same wall-clock time read in another time zone. */
	public static Date getDate(Date date, TimeZone from, TimeZone to)
	{
		if (date == null)
			return null;
		// Both offsets are taken at the original instant. From UTC+2 to UTC, this adds two hours.
		return new Date(date.getTime() + from.getOffset(date.getTime()) - to.getOffset(date.getTime()));
	}

	/** The server's date as the user's wall clock shows it. */
	public static Date convertDateToUserTimezone(Date date, Locale locale, TimeZone userTimeZone)
	{
		return getDate(date, userTimeZone, TimeZone.getDefault());
	}

	public static Date parseDate(String mask, String text) throws ParseException
	{
		// A new format each call, since SimpleDateFormat is not thread-safe. It is lenient and
		// reads in the default locale and zone.
		return new SimpleDateFormat(mask).parse(text);
	}
}
