// Stand-in for the server framework's calendar helpers (psdi.util).
package psdi.util;

public class CalendarUtils
{
	/** The client date package of a calendar type; the Gregorian one for any other. */
	public static String getDojoDatePackage(String calendarType)
	{
		if ("islamic".equalsIgnoreCase(calendarType))
			return "dojox.date.islamic";
		if ("hebrew".equalsIgnoreCase(calendarType))
			return "dojox.date.hebrew";
		return "dojo.date";
	}
}
