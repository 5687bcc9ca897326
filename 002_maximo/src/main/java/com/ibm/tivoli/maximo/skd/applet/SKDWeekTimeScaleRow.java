package com.ibm.tivoli.maximo.skd.applet;

import ilog.views.gantt.scale.IlvWeekTimeScaleRow;

/** The week row of the cost view's time scales: the week number after the user's short "week" prefix. */
public class SKDWeekTimeScaleRow extends IlvWeekTimeScaleRow
{
	private static final long serialVersionUID = 1L;
}
