// Stand-in for the chart library's calendar helpers (ilog.views.util.time): the earlier or later of two dates.
package ilog.views.util.time;

import java.util.Date;

public class IlvCalendarUtil
{
	/** The earlier date; a null one is ignored. */
	public static Date min(Date a, Date b)
	{
		if (a == null)
			return b;
		if (b == null)
			return a;
		return a.after(b) ? b : a;
	}

	/** The later date; a null one is ignored. */
	public static Date max(Date a, Date b)
	{
		if (a == null)
			return b;
		if (b == null)
			return a;
		return a.before(b) ? b : a;
	}

	/** Sets the calendar to the start (midnight) of its day. */
	public static void dayFloor(java.util.Calendar calendar)
	{
		calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
		calendar.set(java.util.Calendar.MINUTE, 0);
		calendar.set(java.util.Calendar.SECOND, 0);
		calendar.set(java.util.Calendar.MILLISECOND, 0);
	}
}
