package com.ibm.tivoli.maximo.skd.applet.util;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.ibm.tivoli.maximo.skd.model.SKDUserLocaleData;

/** Reads and writes values in the user's locale for the scheduler window. */
public class SKDFormat
{
	private final SKDUserLocaleData localeData;

	public SKDFormat(SKDUserLocaleData localeData)
	{
		this.localeData = localeData;
	}

	public SKDUserLocaleData getLocaleData()
	{
		return localeData;
	}

	/** The user's short date pattern (e.g. "M/d/yy"), or null when the locale's format has none. */
	public String getDatePattern()
	{
		return pattern(DateFormat.getDateInstance(DateFormat.SHORT, userLocale()));
	}

	/** The user's short time pattern (e.g. "h:mm a"), or null when the locale's format has none. */
	public String getTimePattern()
	{
		return pattern(DateFormat.getTimeInstance(DateFormat.SHORT, userLocale()));
	}

	private Locale userLocale()
	{
		// Falls back to the JVM default when there is no locale data or the data holds no locale.
		return localeData != null && localeData.getUserLocale() != null ? localeData.getUserLocale() : Locale.getDefault();
	}

	private static String pattern(DateFormat f)
	{
		// Only SimpleDateFormat exposes a pattern; other DateFormat kinds give null.
		return f instanceof java.text.SimpleDateFormat ? ((java.text.SimpleDateFormat) f).toPattern() : null;
	}

	/** A duration written hours:minutes (e.g. "1:30") as hours (1.5); a plain number is hours. */
	public double durationToDouble(String duration, Locale l)
	{
		// A null duration throws NullPointerException. Text that is not a number throws
		// NumberFormatException, and "1.5" reads the same in every locale.
		String s = duration.trim();
		int colon = s.indexOf(':');
		if (colon < 0)
		{
			return Double.parseDouble(s);
		}
		// Minutes are not range-checked: "1:90" gives 2.5. "-1:30" gives -0.5 because the minutes
		// are added to the negative hour.
		return Long.parseLong(s.substring(0, colon).trim()) + Long.parseLong(s.substring(colon + 1).trim()) / 60.0;
	}

	/** The day of a date (time of day cleared, in the default zone). */
	public static Date getDateOnly(Date d)
	{
		// Uses the JVM default zone, not the user's, so the day starts at local midnight.
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** A date typed in the user's short date format. */
	public Date stringToDate(String s, Locale l, TimeZone tz) throws SKDAppletException
	{
		return parse(DateFormat.getDateInstance(DateFormat.SHORT, l), s, tz);
	}

	/** A date and time typed in the user's short formats. */
	public Date stringToDateTime(String s, Locale l, TimeZone tz) throws SKDAppletException
	{
		return parse(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, l), s, tz);
	}

	/** A time of day typed in the user's short time format. */
	public Date stringToTime(String s, Locale l, TimeZone tz) throws SKDAppletException
	{
		return parse(DateFormat.getTimeInstance(DateFormat.SHORT, l), s, tz);
	}

	private static Date parse(DateFormat f, String s, TimeZone tz) throws SKDAppletException
	{
		try
		{
			// getXInstance returns a new format on each call, so setting the zone here affects
			// only this parse.
			if (tz != null)
				f.setTimeZone(tz);
			// parse may stop before the end of the text, so trailing characters after a valid date
			// are accepted. A null s throws NullPointerException, which is reported like
			// unreadable text.
			return f.parse(s.trim());
		}
		catch (ParseException | NullPointerException e)
		{
			throw new SKDAppletException("Not a valid value: " + s, e);
		}
	}

	/** A number typed in the user's locale. */
	public Double stringToDouble(String s, Locale l) throws SKDAppletException
	{
		try
		{
			// Parsing stops at the first character it cannot read: "12abc" gives 12.
			return Double.valueOf(NumberFormat.getInstance(l).parse(s.trim()).doubleValue());
		}
		catch (ParseException | NullPointerException e)
		{
			throw new SKDAppletException("Not a valid number: " + s, e);
		}
	}

	/** A yes/no value as displayed ("Y"/"N", "1"/"0") as stored: "1" or "0". */
	public String convertToStoreYNValue(String s, Locale l) throws SKDAppletException
	{
		String v = s == null ? "" : s.trim();
		// y and n are read without regard to case. Any other text, including empty or null,
		// throws.
		if (v.equalsIgnoreCase("y") || v.equals("1"))
			return "1";
		if (v.equalsIgnoreCase("n") || v.equals("0"))
			return "0";
		throw new SKDAppletException("Not a yes/no value: " + s);
	}

	/** A date and time in the user's short formats and time zone. */
	public String dateTimeToDisplayString(Date d, Locale l, TimeZone tz)
	{
		if (d == null)
			return "";
		// A null locale falls back to the JVM default; a null zone keeps the format's default
		// zone.
		DateFormat f = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, l == null ? Locale.getDefault() : l);
		if (tz != null)
			f.setTimeZone(tz);
		return f.format(d);
	}

	/** Hours as a duration "h:mm" (e.g. 1.5 -> "1:30"). */
	public String doubleToDuration(double hours)
	{
		// Rounds the absolute value so the sign is written once: -1.5 gives "-1:30", and 1.999
		// gives "2:00".
		long minutes = Math.round(Math.abs(hours) * 60);
		return (hours < 0 ? "-" : "") + (minutes / 60) + ":" + String.format("%02d", minutes % 60);
	}

	/** A yes/no value as displayed: "Y" or "N". */
	public String booleanToString(boolean b, Locale l)
	{
		return b ? "Y" : "N";
	}
}
