package com.ibm.tivoli.maximo.skd.applet.resview;

import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvTimeScrollController;

/** What the scheduler window shares with its resource views: its work chart and its time scrolling. */
public interface ResourceViewContext
{
	IlvGanttChart getGanttChart();

	IlvTimeScrollController getTimeScrollController();

	/** The grid that shades the non-working hours in the work chart (the load charts use it as their x grid). */
	default Object getNonWorkingHourGrid()
	{
		// Needs the chart and its sheet to exist. Implementations may return another grid.
		return getGanttChart().getGanttSheet().getVerticalGrid();
	}
}
