package com.ibm.tivoli.maximo.skd.applet.graphic.timeindicator;

import java.util.Date;

import ilog.views.gantt.graphic.IlvTimeIndicator;

/** A time indicator of a chart at a fixed time. */
public class CustomFixedTimeIndicator extends IlvTimeIndicator
{
	public CustomFixedTimeIndicator(Date time)
	{
		// The time is handed straight to the library's indicator.
		super(time);
	}
}
