// Stand-in for the Gantt core's time scrolling helpers: the unbounded ends of the time axis.
package ilog.views.gantt;

import java.util.Date;

public class IlvTimeScrollUtil
{
	public static Date getMinUnboundedTime()
	{
		return new Date(Long.MIN_VALUE / 2);
	}

	public static Date getMaxUnboundedTime()
	{
		return new Date(Long.MAX_VALUE / 2);
	}
}
