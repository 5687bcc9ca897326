package com.ibm.tivoli.maximo.skd.applet;

import ilog.views.gantt.IlvScheduleChart;

/**
 * A resource view with a resource chart: the window prints it and takes its model off while the
 * work model is reordered.
 */
public interface HasResourceChart
{
	IlvScheduleChart getResourceChart();

	void print();

	void printSetup();

	void printPreview();

	/**
	 * Called after detachGanttModelFromViewComponents, once the work model has been reordered.
	 */
	void attachGanttModelToViewComponents();

	void detachGanttModelFromViewComponents();

	/** The id the window keeps the chart's settings under. */
	default String getChartId()
	{
		// The implementing class's full name by default, so two views of one class share their
		// settings.
		return getClass().getName();
	}

	/** Shows only the resources of the activities matching the expression. */
	default void applyActivityFilter(String regEx)
	{
	}

	/** Shows only the resources of the activities matching the attribute queries. */
	default void applyActivityQbeFilter(java.util.Map<String, String> qbeActivityFilter)
	{
	}
}
