package com.ibm.tivoli.maximo.skd.applet.util;

import com.ibm.tivoli.maximo.skd.applet.resview.ResourceViewContext;

import ilog.views.gantt.scale.IlvTimeScale;
import ilog.views.schedule.IlvScheduleDataChart;

/**
 * Helpers for the resource views' charts.
 */
public class ChartUtility
{
	private ChartUtility()
	{
	}

	/** Shows a time scale's dates in the user's time zone. */
	public static void setUserLocaleForTimeScale(IlvTimeScale scale)
	{
		if (scale != null)
		{
			// A null scale is skipped. Otherwise its dates follow the user's zone rather than the
			// client's default.
			scale.setTimeZone(SKDUtility.getSKDUtility().getUserTimeZone());
		}
	}

	/** Lines a load chart's time axis up with the work chart's: same visible time. */
	public static void autoAdjustChartPadding(ResourceViewContext context, IlvScheduleDataChart chart)
	{
		// Skipped until the work chart has a visible time. The context must have a chart.
		if (context != null && chart != null && context.getGanttChart().getVisibleTime() != null)
		{
			chart.syncXAxis(context.getGanttChart());
		}
	}
}
