package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import ilog.views.chart.IlvStyle;
import ilog.views.chart.renderer.IlvStairChartRenderer;

/** The stair renderer of the scheduler's cost chart overlay, with the given styles (none: the renderer's own). */
public class SKDStairChartRenderer extends IlvStairChartRenderer
{
	public SKDStairChartRenderer(IlvStyle[] styles)
	{
		// The array is passed as given. Null keeps the renderer's default styles.
		if (styles != null)
			setStyles(styles);
	}
}
