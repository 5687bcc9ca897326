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
}
