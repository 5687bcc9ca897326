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

	void attachGanttModelToViewComponents();

	void detachGanttModelFromViewComponents();
}
