package com.ibm.tivoli.maximo.skd.applet;

import ilog.views.gantt.IlvGanttChart;

/**
 * The window's work view: the project's work chart (above the resource views). Detaching takes the
 * model off the chart while the model is reordered; attaching shows the window's sorted and
 * filtered model again.
 */
public class GanttAndResourceUsageView
{
	private final SKDViewerApplet applet;

	public GanttAndResourceUsageView(SKDViewerApplet applet)
	{
		this.applet = applet;
	}

	public IlvGanttChart getGanttChart()
	{
		return applet.getGanttChart();
	}

	/** Filters the work chart's activities by name (the window's activity filter; "" shows all). */
	public void applyActivityFilter(String regex)
	{
		// Does nothing before a model is loaded, or when the model's activity filter is not the
		// attribute filter.
		if (applet.getSortAndFilterGanttModel() != null
				&& applet.getSortAndFilterGanttModel().getActivityFilter() instanceof com.ibm.tivoli.maximo.skd.applet.filter.SKDActivityAttrFilter)
		{
			((com.ibm.tivoli.maximo.skd.applet.filter.SKDActivityAttrFilter) applet.getSortAndFilterGanttModel().getActivityFilter()).setRegex(regex);
			// The sorted and filtered model caches its rows, so the cache is rebuilt for the new
			// expression to take effect.
			applet.getSortAndFilterGanttModel().reInitCache();
		}
	}

	public void detachGanttModelFromViewComponents()
	{
		// The chart is left with no model until attachGanttModelToViewComponents is called.
		getGanttChart().setGanttModel(null);
	}

	public void attachGanttModelToViewComponents()
	{
		if (applet.getSortAndFilterGanttModel() != null)
		{
			getGanttChart().setGanttModel(applet.getSortAndFilterGanttModel());
			// Rows are expanded again after the model is set, so every activity shows.
			getGanttChart().expandAllRows();
		}
	}
}
