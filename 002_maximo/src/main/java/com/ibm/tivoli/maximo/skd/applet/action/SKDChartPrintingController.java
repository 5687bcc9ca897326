/*
 * Wraps a chart in a chart printable document at construction, so the shared controller already
 * holds a document. Its name becomes the preview title.
 */
package com.ibm.tivoli.maximo.skd.applet.action;

import ilog.views.chart.IlvChart;
import ilog.views.chart.print.IlvChartPrintableDocument;

/** Prints a resource view's chart (see SKDPrintingController). */
public class SKDChartPrintingController extends SKDPrintingController<IlvChartPrintableDocument>
{
	public SKDChartPrintingController(IlvChart chart)
	{
		document = new IlvChartPrintableDocument(null, chart, false, 1, true, null, null);
	}

	protected String getDocumentName()
	{
		return document.getName();
	}
}
