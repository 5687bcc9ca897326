package com.ibm.tivoli.maximo.skd.dispatcher.applet.grid;

import com.ibm.tivoli.maximo.skd.applet.AppletGanttModel;

import ilog.views.gantt.IlvHierarchyChart;

/**
 * The horizontal grid of the dispatcher's gantt sheet: the merged working periods of the project's
 * shifts, which set the working hours apart from the rest of the day.
 */
public class FWMShiftWorkingHourGrid
{
	private IlvHierarchyChart chart;

	private AppletGanttModel model;

	/**
	 * The chart and the model are held as given, with no check for null.
	 */
	public void setGanttChart(IlvHierarchyChart chart)
	{
		this.chart = chart;
	}

	public void setModel(AppletGanttModel model)
	{
		this.model = model;
	}
}
