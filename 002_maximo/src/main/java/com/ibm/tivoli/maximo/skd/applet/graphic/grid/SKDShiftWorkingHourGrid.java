package com.ibm.tivoli.maximo.skd.applet.graphic.grid;

import com.ibm.tivoli.maximo.skd.applet.AppletGanttModel;

import ilog.views.gantt.IlvHierarchyChart;

/** The horizontal grid of a resource chart: the rows of the chart's resources over the loaded model's shifts. */
public class SKDShiftWorkingHourGrid
{
	/**
	 * Both stay null until set. Nothing in this class reads them or checks that they belong
	 * together.
	 */
	private IlvHierarchyChart chart;

	private AppletGanttModel model;

	public void setGanttChart(IlvHierarchyChart chart)
	{
		this.chart = chart;
	}

	public IlvHierarchyChart getGanttChart()
	{
		return chart;
	}

	public void setModel(AppletGanttModel model)
	{
		this.model = model;
	}

	public AppletGanttModel getModel()
	{
		return model;
	}
}
