package com.ibm.tivoli.maximo.skd.applet.graphic.interactor;

import ilog.views.interactor.IlvSelectInteractor;

/** Selects graphics of a resource chart one at a time. */
public class SKDGanttSelectInteractor extends IlvSelectInteractor
{
	public SKDGanttSelectInteractor()
	{
		// Clicking a graphic replaces the selection instead of adding to it.
		setMultipleSelectionMode(false);
	}
}
