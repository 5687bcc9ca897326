package com.ibm.tivoli.maximo.skd.applet.util;

/** A table tool-tip policy that shows no tip (the window's balloon tips take their place). */
public class NullTooltipPolicy
{
	/**
	 * It holds no state, so one shared instance serves every table.
	 */
	public static final NullTooltipPolicy INSTANCE = new NullTooltipPolicy();

	public String getToolTipText(Object table, int row, int column)
	{
		// Null for every cell: no tip text is ever given.
		return null;
	}
}
