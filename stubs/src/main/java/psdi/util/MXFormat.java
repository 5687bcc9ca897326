// Stand-in for the server framework's formatting helpers (psdi.util): the locale's date and time patterns.
package psdi.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MXFormat
{
	/** "h:mm" (or a plain number of hours) as a decimal number of hours. */
	/** The date at midnight of its day. */
	public static java.util.Date getDateOnly(java.util.Date date)
	{
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime(date);
		c.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c.set(java.util.Calendar.MINUTE, 0);
		c.set(java.util.Calendar.SECOND, 0);
		c.set(java.util.Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public static Double durationToDouble(String value)
	{
		String v = value.trim();
		int colon = v.indexOf(':');
		if (colon < 0)
			return Double.valueOf(v);
		return Double.valueOf(Integer.parseInt(v.substring(0, colon)) + Integer.parseInt(v.substring(colon + 1)) / 60.0);
	}

	public static String clobToString(java.sql.Clob clob) throws java.sql.SQLException
	{
		return clob == null ? null : clob.getSubString(1, (int) clob.length());
	}

	// a duration in hours as the framework shows it, "h:mm" (null stays null)
	public static String doubleToDuration(Double hours)
	{
		if (hours == null)
			return null;
		long mins = Math.round(Math.abs(hours.doubleValue()) * 60);
		return (hours.doubleValue() < 0 ? "-" : "") + (mins / 60) + ":" + String.format("%02d", mins % 60);
	}

	public static String getDatePattern(Locale locale)
	{
		return ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale)).toPattern();
	}

	public static String getDisplayTimePattern(Locale locale)
	{
		return ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, locale)).toPattern();
	}

	/** A date and time as the database compares it (yyyy-MM-dd HH:mm:ss in the given zone). */
	public static String dateTimeToString(java.util.Date date, Locale locale, java.util.TimeZone timeZone)
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (timeZone != null)
			f.setTimeZone(timeZone);
		return f.format(date);
	}

	/** A number in plain notation (as the database reads it). */
	/** A whole number as text, without grouping. */
	public static String longToString(long value, Locale locale)
	{
		return Long.toString(value);
	}

	public static String doubleToString(double value, Locale locale)
	{
		return new java.math.BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
	}

	public static double stringToDouble(String value) throws MXException
	{
		return stringToDouble(value, Locale.ROOT);
	}

	public static double stringToDouble(String value, Locale locale) throws MXException
	{
		try {
			return java.text.NumberFormat.getInstance(locale == null ? Locale.ROOT : locale).parse(value.trim()).doubleValue();
		} catch (java.text.ParseException | RuntimeException e) {
			throw new MXApplicationException("system", "notnumber", new Object[] { value });
		}
	}

	// a date in the given pattern
	public static java.util.Date stringToDate(String value, String pattern) throws MXException
	{
		try {
			return new SimpleDateFormat(pattern).parse(value);
		} catch (java.text.ParseException | RuntimeException e) {
			throw new MXApplicationException("system", "notdate", new Object[] { value });
		}
	}

	// a date typed in the user's locale (the plain forms)
	public static java.util.Date stringToDate(String value, Locale locale) throws MXException
	{
		return stringToDate(value);
	}

	/** A date in one of the forms yyyy-MM-dd HH:mm:ss, yyyy-MM-dd'T'HH:mm:ss, yyyy-MM-dd HH:mm or yyyy-MM-dd. */
	public static java.util.Date stringToDate(String value) throws MXException
	{
		if (value != null)
		{
			for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" })
			{
				java.text.ParsePosition pos = new java.text.ParsePosition(0);
				SimpleDateFormat f = new SimpleDateFormat(pattern);
				f.setLenient(false);
				java.util.Date d = f.parse(value.trim(), pos);
				if (d != null && pos.getIndex() == value.trim().length())
					return d;
			}
		}
		throw new MXApplicationException("system", "notdate", new Object[] { value });
	}

	/** True for the stored or typed forms of "yes" (1, Y, YES, TRUE, T, ON; any case). */
	/** The locale is not used here. */
	public static boolean stringToBoolean(String value, java.util.Locale locale) {
		return value != null && isYes(value);
	}

	public static boolean stringToBoolean(String value) throws MXApplicationException
	{
		return isYes(value);
	}

	private static boolean isYes(String value)
	{
		if (value == null)
			return false;
		String v = value.trim().toUpperCase(Locale.ROOT);
		return v.equals("1") || v.equals("Y") || v.equals("YES") || v.equals("TRUE") || v.equals("T") || v.equals("ON");
	}

	/** The stored form of "no" in yes/no columns. */
	public static String getStoreNoValue()
	{
		return "0";
	}

	public static String getStoreYesValue()
	{
		return "1";
	}

	// locale overloads the REST serializer calls (the locale and time zone are not applied)
	public static String booleanToString(boolean b, Locale locale) { return b ? "Y" : "N"; }
	public static String intToString(int i, Locale locale) { return String.valueOf(i); }
	public static String dateToString(java.util.Date d, Locale locale) { return d == null ? null : new java.text.SimpleDateFormat("yyyy-MM-dd").format(d); }
	public static String dateToString(java.util.Date d, Locale locale, java.util.TimeZone tz) { return dateToString(d, locale); }
	public static String timeToString(java.util.Date d, Locale locale) { return d == null ? null : new java.text.SimpleDateFormat("HH:mm:ss").format(d); }
	public static String timeToString(java.util.Date d, Locale locale, java.util.TimeZone tz) { return timeToString(d, locale); }
	public static String dateTimeToString(java.util.Date d, Locale locale) { return dateTimeToString(d, locale, java.util.TimeZone.getDefault()); }
	public static String doubleToString(double d, int places, Locale locale) { return places < 0 ? doubleToString(d, locale) : String.format(Locale.ROOT, "%." + places + "f", d); }
	public static int stringToInt(String s, Locale locale) throws MXException { return (int) stringToLong(s, locale); }
	public static long stringToLong(String s, Locale locale) throws MXException {
		try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { throw new MXApplicationException("system", "notinteger", new Object[] { s }); }
	}
	public static double stringToAmount(String s, Locale locale) throws MXException { return stringToDouble(s, locale); }
	public static java.util.Date stringToDate(String s, Locale locale, java.util.TimeZone tz) throws MXException { return stringToDate(s); }
	public static java.util.Date stringToDateTime(String s, Locale locale, java.util.TimeZone tz) throws MXException { return stringToDate(s); }
	public static java.util.Date stringToTime(String s, Locale locale, java.util.TimeZone tz) throws MXException {
		try { return new java.text.SimpleDateFormat("HH:mm:ss").parse(s); } catch (java.text.ParseException e) { throw new MXApplicationException("system", "invalidtime", new Object[] { s }); }
	}

	public static java.util.Date stringToDateTime(String s, Locale locale) throws MXException { return stringToDate(s); }

	// a date and time in the integration (ISO 8601) form
	public static java.util.Date jmigStringToDateTime(String s) throws MXException { return psdi.iface.mos.ConversionUtil.stringToDate(s); }

	// an amount in the plain form
	public static String amountToString(double value) { return doubleToString(value, Locale.getDefault()); }

	// the shown forms of yes and no (as booleanToString writes them)
	public static String getDisplayYesValue(Locale locale) { return booleanToString(true, locale); }
	public static String getDisplayNoValue(Locale locale) { return booleanToString(false, locale); }
}
