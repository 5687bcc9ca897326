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
}
