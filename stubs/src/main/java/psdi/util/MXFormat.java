// Stand-in for the server framework's formatting helpers (psdi.util): the locale's date and time patterns.
package psdi.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MXFormat
{
	public static String getDatePattern(Locale locale)
	{
		return ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale)).toPattern();
	}

	public static String getDisplayTimePattern(Locale locale)
	{
		return ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, locale)).toPattern();
	}
}
