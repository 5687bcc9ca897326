package com.ibm.tivoli.maximo.skd.applet.ext;

/** A customer's drawing of an activity bar, supplied by an extension. */
public interface SKDActivityBar
{
	/** Draws over the activity's bar (after the bar itself). */
	void draw(com.ibm.tivoli.maximo.skd.applet.graphic.renderer.CustomActivityRenderer.MyActivityBar bar, java.awt.Graphics g,
			ilog.views.gantt.graphic.IlvActivityGraphic ag, ilog.views.IlvTransformer t);

	/** Extra tool tip text for the start, end and middle of the bar (null: none). */
	String getToolTipStartText(com.ibm.tivoli.maximo.skd.applet.graphic.renderer.CustomActivityRenderer.MyActivityBar bar,
			ilog.views.gantt.graphic.IlvActivityGraphic ag, ilog.views.IlvPoint p, ilog.views.IlvTransformer t);

	/**
	 * Same contract as getToolTipStartText, for the end of the bar; null adds no text.
	 */
	String getToolTipEndText(com.ibm.tivoli.maximo.skd.applet.graphic.renderer.CustomActivityRenderer.MyActivityBar bar,
			ilog.views.gantt.graphic.IlvActivityGraphic ag, ilog.views.IlvPoint p, ilog.views.IlvTransformer t);

	/**
	 * Same contract, for the middle of the bar; p is the point asked about, in t's view
	 * coordinates.
	 */
	String getToolTipCenterText(com.ibm.tivoli.maximo.skd.applet.graphic.renderer.CustomActivityRenderer.MyActivityBar bar,
			ilog.views.gantt.graphic.IlvActivityGraphic ag, ilog.views.IlvPoint p, ilog.views.IlvTransformer t);
}
