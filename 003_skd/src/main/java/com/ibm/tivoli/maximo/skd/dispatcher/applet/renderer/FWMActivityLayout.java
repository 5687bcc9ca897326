package com.ibm.tivoli.maximo.skd.dispatcher.applet.renderer;

import ilog.views.gantt.graphic.IlvActivitySimpleLayout;

/**
 * The dispatcher's plain activity layout: each bar takes the whole height of its row.
 */
public class FWMActivityLayout extends IlvActivitySimpleLayout
{
	/**
	 * Fixed so that the serialized form keeps its identity across rebuilds of the class.
	 */
	private static final long serialVersionUID = 1L;
}
