/*
 * Wraps a hierarchy chart in a Gantt printable document at construction. The shared controller
 * titles its preview window with that document's name.
 */
package com.ibm.tivoli.maximo.skd.applet.action;

import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.print.IlvGanttPrintableDocument;

/** Prints a resource view's schedule chart (see SKDPrintingController). */
public class SKDGanttPrintingController extends SKDPrintingController<IlvGanttPrintableDocument>
{
	public SKDGanttPrintingController(IlvHierarchyChart chart)
	{
		document = new IlvGanttPrintableDocument(null, chart);
	}

	protected String getDocumentName()
	{
		return document.getName();
	}
}
