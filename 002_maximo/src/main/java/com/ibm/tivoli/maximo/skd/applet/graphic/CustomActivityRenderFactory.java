package com.ibm.tivoli.maximo.skd.applet.graphic;

import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.CustomActivityRenderer;
import com.ibm.tivoli.maximo.skd.applet.graphic.renderer.CustomSummaryRenderer;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;
import ilog.views.gantt.graphic.renderer.IlvActivityRendererFactory;

/** Draws the chart's activities with children as summaries and the others as activity bars (as the work chart does). */
public class CustomActivityRenderFactory implements IlvActivityRendererFactory
{
	private final IlvHierarchyChart chart;

	public CustomActivityRenderFactory(IlvHierarchyChart chart)
	{
		this.chart = chart;
	}

	public IlvActivityRenderer createActivityRenderer(IlvActivity activity)
	{
		// The kind is fixed when the renderer is made, from the child count at that moment.
		// Without a model every activity is drawn as a bar.
		return chart.getGanttModel() != null && chart.getGanttModel().getChildActivityCount(activity) > 0
				? new CustomSummaryRenderer(true) : new CustomActivityRenderer(true);
	}
}
