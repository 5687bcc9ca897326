package com.ibm.tivoli.maximo.skd.dispatcher.applet.listeners;

import java.awt.event.MouseAdapter;

import ilog.views.gantt.graphic.IlvGanttSheet;

/**
 * Mouse listener of the gantt sheet; the window opens no tip of its own on the sheet, so there is
 * none to close.
 */
public class FWMGanttSheetListener extends MouseAdapter
{
	private final IlvGanttSheet ganttSheet;

	public FWMGanttSheetListener(IlvGanttSheet ganttSheet)
	{
		this.ganttSheet = ganttSheet;
	}

	/**
	 * Calling this any number of times has no effect, as the listener keeps no tip state.
	 */
	public void closeTip()
	{
	}
}
