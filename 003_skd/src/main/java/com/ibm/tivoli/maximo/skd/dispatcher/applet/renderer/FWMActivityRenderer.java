/*
 * Draws an assignment bar inside the bounds the graphic gives under the current transformer. The
 * same bounds serve hit testing, and the bar's layout is redone only when its times change.
 */
package com.ibm.tivoli.maximo.skd.dispatcher.applet.renderer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityTimeIntervalEvent;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;

/**
 * An assignment bar: filled in its resource's color, outlined, with the activity's name.
 */
public class FWMActivityRenderer implements IlvActivityRenderer
{
	private final Color fill;

	private final Color text;

	public FWMActivityRenderer(Color fill, Color text)
	{
		this.fill = fill;
		this.text = text;
	}

	public void draw(Graphics g, IlvActivityGraphic ag, IlvTransformer t)
	{
		Rectangle r = getBounds(ag, t).getBounds();
		// Takes 2 px off the top and the bottom, so a 20 px row gives a 16 px bar that starts 2 px
		// lower.
		r.grow(0, -2);
		g.setColor(fill);
		g.fillRect(r.x, r.y, r.width, r.height);
		g.setColor(fill.darker());
		g.drawRect(r.x, r.y, r.width, r.height);
		g.setColor(text);
		// The name is drawn into a copy clipped to the bar, so a name longer than the bar is cut
		// at its edge. The copy is disposed afterwards.
		Graphics clip = g.create(r.x, r.y, r.width, r.height);
		// Sets the name 3 px in and centres it vertically: a 16 px bar with a 12 px ascent puts
		// the baseline at 8 + 6 - 1 = 13.
		clip.drawString(ag.getActivity().getName(), 3, r.height / 2 + clip.getFontMetrics().getAscent() / 2 - 1);
		clip.dispose();
	}

	public IlvRect getBounds(IlvActivityGraphic ag, IlvTransformer t)
	{
		return ag.boundingBox(t);
	}

	public boolean contains(IlvActivityGraphic ag, IlvPoint p, IlvPoint tp, IlvTransformer t)
	{
		// Tests the transformed point tp, because the bounds are in view coordinates.
		return getBounds(ag, t).contains(tp.x, tp.y);
	}

	public String getToolTipText(IlvActivityGraphic ag, IlvPoint p, IlvTransformer t)
	{
		return ag.getActivity().getName();
	}

	/** The bars are not selectable on their own: no selection graphic. */
	public IlvSelection makeSelection(IlvActivityGraphic ag)
	{
		return null;
	}

	public boolean isRedrawNeeded(IlvActivityGraphic ag, ActivityEvent e)
	{
		return true;
	}

	public boolean isRelayoutNeeded(IlvActivityGraphic ag, ActivityEvent e)
	{
		// Any change repaints the bar, but only a change of start or end time moves or resizes it.
		return e instanceof ActivityTimeIntervalEvent;
	}
}
