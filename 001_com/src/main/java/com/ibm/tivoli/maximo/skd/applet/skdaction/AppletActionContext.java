package com.ibm.tivoli.maximo.skd.applet.skdaction;

import ilog.views.gantt.IlvGanttModel;

/** What a window action runs on: the window's model. */
public interface AppletActionContext
{
	/**
	 * The Gantt model of the window the action runs in.
	 */
	IlvGanttModel getModel();
}
