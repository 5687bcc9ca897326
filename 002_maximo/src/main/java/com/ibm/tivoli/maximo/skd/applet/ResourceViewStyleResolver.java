package com.ibm.tivoli.maximo.skd.applet;

import java.awt.Color;

import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;

/**
 * Colours of a resource view's load chart: the load (work assigned) and the availability series;
 * the window's viewer properties may override them.
 */
public class ResourceViewStyleResolver
{
	public Color getLoadColor()
	{
		// Falls back to the built-in colour when the viewer properties give none for the key.
		return SKDUtility.getSKDUtility().getColorProperty("resourceview.load.color", new Color(70, 130, 180));
	}

	public Color getAvailabilityColor()
	{
		return SKDUtility.getSKDUtility().getColorProperty("resourceview.availability.color", new Color(60, 179, 113));
	}
}
