package com.ibm.tivoli.maximo.skd.applet;

import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvScheduleChart;

/**
 * The resource hours chart under the resource-hours table: the hours worked and available per
 * resource row, following the resource chart's rows and the work chart's visible time.
 */
public class SKDResourceHourAndAvailabilityChart extends SKDResourceLoadAndAvailabilityChart
{
	private static final long serialVersionUID = 1L;

	public SKDResourceHourAndAvailabilityChart(IlvScheduleChart resourceChart, IlvGanttChart ganttChart,
			ResourceViewStyleResolver styleResolver)
	{
		// Built exactly like the load and availability chart; this class adds no behaviour of its
		// own.
		super(resourceChart, ganttChart, styleResolver);
	}
}
