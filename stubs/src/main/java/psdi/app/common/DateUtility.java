// Stand-in for the server framework's date helper (psdi.app.common.DateUtility): null-safe compares and day arithmetic.
package psdi.app.common;

import java.util.Calendar;
import java.util.Date;

public class DateUtility
{
	public static boolean after(Date a, Date b)
	{
		return a != null && b != null && a.after(b);
	}

	public static boolean before(Date a, Date b)
	{
		return a != null && b != null && a.before(b);
	}

	public static boolean safeEquals(Date a, Date b)
	{
		return a == null ? b == null : b != null && a.getTime() == b.getTime();
	}

	/** The date at midnight of its day. */
	public static Date getDate(Date d)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public static Date addMinutes(Date d, int minutes)
	{
		return new Date(d.getTime() + minutes * 60000L);
	}

	/** The day of date with the time of day of time. */
	public static Date combineDate(Date date, Date time)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		Calendar t = Calendar.getInstance();
		t.setTime(time);
		c.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
		c.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
		c.set(Calendar.SECOND, t.get(Calendar.SECOND));
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** The amount in minutes; units MINUTES, HOURS or DAYS. */
	public static int convertToMinutes(int amount, String units)
	{
		if ("HOURS".equalsIgnoreCase(units)) {
			return amount * 60;
		}
		if ("DAYS".equalsIgnoreCase(units)) {
			return amount * 1440;
		}
		return amount;
	}

	public static Date addDays(Date d, int days)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	public static int timeDiffInDays(Date a, Date b)
	{
		if (a == null || b == null)
			return 0;
		return (int) ((b.getTime() - a.getTime()) / 86400000L);
	}
	/** Hours from start to end. */
	public static double durationBetweenTwoDates(Date start, Date end)
	{
		return (end.getTime() - start.getTime()) / 3600000d;
	}

	public static Date getMinDate(Date a, Date b)
	{
		return a.after(b) ? b : a;
	}

	public static Date getMaxDate(Date a, Date b)
	{
		return a.before(b) ? b : a;
	}

	/** Compares the times of day only. */
	public static int compareTime(Date a, Date b)
	{
		Calendar ca = Calendar.getInstance();
		ca.setTime(a);
		Calendar cb = Calendar.getInstance();
		cb.setTime(b);
		int ta = (ca.get(Calendar.HOUR_OF_DAY) * 60 + ca.get(Calendar.MINUTE)) * 60 + ca.get(Calendar.SECOND);
		int tb = (cb.get(Calendar.HOUR_OF_DAY) * 60 + cb.get(Calendar.MINUTE)) * 60 + cb.get(Calendar.SECOND);
		return Integer.compare(ta, tb);
	}

	/** The same wall-clock time read in another time zone. */
	/** The server-time date shown with the same wall-clock time in the user's time zone. */
	public static Date convertDateToUserTimezone(Date date, java.util.Locale locale, java.util.TimeZone userZone)
	{
		if (date == null || userZone == null) {
			return date;
		}
		return getDate(date, java.util.TimeZone.getDefault(), userZone);
	}

	public static Date getDate(Date date, java.util.TimeZone from, java.util.TimeZone to)
	{
		return new Date(date.getTime() + from.getOffset(date.getTime()) - to.getOffset(date.getTime()));
	}

	// the date plus some hours (fractions kept to the millisecond)
	public static Date addHours(Date d, double hours)
	{
		return new Date(d.getTime() + Math.round(hours * 3600000d));
	}

	// the date plus some seconds
	public static Date addSeconds(Date d, int seconds)
	{
		return new Date(d.getTime() + seconds * 1000L);
	}

	// the date as yyyy-MM-dd HH:mm:ss (the form SQL date literals take)
	public static String formatDate(Date d)
	{
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	// the same wall-clock time moved from one time zone to another
	public static Date moveDate(Date date, java.util.TimeZone from, java.util.TimeZone to)
	{
		return date == null ? null : getDate(date, from, to);
	}

	// the date at the end of its day (23:59:59, no milliseconds)
	public static Date getEndOfDayDate(Date d)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(getDate(d));
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		return c.getTime();
	}
}
