/*
 * Picks one of three shared bar renderers for each activity by its AVAILABLE property, which
 * AvailabilityGanttModel sets on every period; the two period colours come from scheduler
 * properties with built-in defaults.
 */
package com.ibm.tivoli.maximo.skd.applet.views.otherresources;

import java.awt.Color;

import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;
import ilog.views.gantt.graphic.renderer.IlvActivityRendererFactory;
import ilog.views.gantt.graphic.renderer.IlvBasicActivityBar;
import ilog.views.gantt.property.IlvUserPropertyHolder;

/** Draws an available period in the available colour, a taken one in the taken colour, a resource row grey. */
public class ActivityRendererFactory implements IlvActivityRendererFactory
{
	private final IlvBasicActivityBar available = bar(SKDUtility.getSKDUtility().getColorProperty("gantt.otherres.available.color", new Color(0x66, 0xbb, 0x6a)));

	private final IlvBasicActivityBar taken = bar(SKDUtility.getSKDUtility().getColorProperty("gantt.otherres.taken.color", new Color(0xef, 0x53, 0x50)));

	private final IlvBasicActivityBar row = bar(Color.LIGHT_GRAY);

	private static IlvBasicActivityBar bar(Color c)
	{
		IlvBasicActivityBar b = new IlvBasicActivityBar();
		b.setBackground(c);
		b.setForeground(c.darker());
		return b;
	}

	public IlvActivityRenderer createActivityRenderer(IlvActivity activity)
	{
		// An activity that is not a property holder, or has no AVAILABLE value, gets the grey row
		// bar; the ROOT window activity of AvailabilityGanttModel is one of these. Any value other
		// than TRUE counts as taken.
		Object v = activity instanceof IlvUserPropertyHolder ? ((IlvUserPropertyHolder) activity).getProperty(AvailabilityGanttModel.AVAILABLE) : null;
		if (v == null)
		{
			return row;
		}
		return Boolean.TRUE.equals(v) ? available : taken;
	}
}
