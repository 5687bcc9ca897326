/*
 * Creates a new renderer for each activity, taking its fill and text colors from the activity's
 * properties. Light gray and black are used when a color is missing or the activity is not an
 * MXActivity.
 */
package com.ibm.tivoli.maximo.skd.dispatcher.applet.renderer;

import java.awt.Color;

import com.ibm.tivoli.maximo.skd.dispatcher.applet.FWMActionsFacade;
import com.ibm.tivoli.maximo.skd.model.MXActivity;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;
import ilog.views.gantt.graphic.renderer.IlvActivityRendererFactory;

/**
 * Draws each assignment bar in the color its resource was given for the map
 * (ACTIVITY_RENDER_COLOR), with its name in ACTIVITY_FONT_COLOR.
 */
public class FWMActivityRendererFactory implements IlvActivityRendererFactory
{
	private final IlvHierarchyChart chart;

	private final FWMActionsFacade actionsFacade;

	public FWMActivityRendererFactory(IlvHierarchyChart chart, FWMActionsFacade actionsFacade)
	{
		this.chart = chart;
		this.actionsFacade = actionsFacade;
	}

	public IlvActivityRenderer createActivityRenderer(IlvActivity activity)
	{
		Color fill = null;
		Color text = null;
		if (activity instanceof MXActivity)
		{
			// The properties are cast to Color, so a value of another type makes this throw
			// ClassCastException instead of falling back to the defaults.
			fill = (Color) ((MXActivity) activity).getProperty("ACTIVITY_RENDER_COLOR");
			text = (Color) ((MXActivity) activity).getProperty("ACTIVITY_FONT_COLOR");
		}
		return new FWMActivityRenderer(fill != null ? fill : Color.LIGHT_GRAY, text != null ? text : Color.BLACK);
	}
}
