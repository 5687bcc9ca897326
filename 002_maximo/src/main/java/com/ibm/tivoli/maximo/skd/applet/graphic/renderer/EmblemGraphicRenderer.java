/*
 * An extra activity renderer that draws a 16-pixel icon in one corner of an activity graphic when
 * the supplied visibility check agrees. The image is loaded from a class-path resource at
 * construction. getBounds places the icon and draw paints it there. The renderer never reports a
 * hit and gives no tool tip.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.interactor.IlvActivityGraphicSelection;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;

/**
 * A small icon drawn in a corner of an activity's bar when the activity asks for it (e.g. an
 * appointment is required); an icon that the client does not ship is not drawn.
 */
public class EmblemGraphicRenderer implements IlvActivityRenderer
{
	/** Whether the emblem shows on an activity. */
	public interface Visibiliy
	{
		boolean isEmblemVisible(IlvActivityGraphic ag);
	}

	public enum Location
	{
		TopLeft, TopRight, BottomLeft, BottomRight
	}

	private static final int SIZE = 16;

	private final Image image;

	private final Location location;

	private final Visibiliy visibility;

	public EmblemGraphicRenderer(String imagePath, Visibiliy visibility)
	{
		this(imagePath, Location.TopLeft, visibility);
	}

	public EmblemGraphicRenderer(String imagePath, Location location, Visibiliy visibility)
	{
		// A path that is null or names no resource leaves the image null, and draw then paints
		// nothing.
		URL url = imagePath == null ? null : EmblemGraphicRenderer.class.getResource(imagePath);
		this.image = url == null ? null : new ImageIcon(url).getImage();
		this.location = location;
		this.visibility = visibility;
	}

	public IlvRect getBounds(IlvActivityGraphic ag, IlvTransformer t)
	{
		IlvRect r = ag.boundingBox(t);
		// Corners come from the transformed bounding box: with x 100 and width 80, TopRight puts
		// the icon at x 164. A null location acts as TopLeft.
		float x = location == Location.TopRight || location == Location.BottomRight ? r.x + r.width - SIZE : r.x;
		float y = location == Location.BottomLeft || location == Location.BottomRight ? r.y + r.height - SIZE : r.y;
		return new IlvRect(x, y, SIZE, SIZE);
	}

	public void draw(Graphics g, IlvActivityGraphic ag, IlvTransformer t)
	{
		// A null visibility check also keeps the emblem hidden.
		if (image != null && visibility != null && visibility.isEmblemVisible(ag))
		{
			IlvRect r = getBounds(ag, t);
			g.drawImage(image, (int) r.x, (int) r.y, SIZE, SIZE, null);
		}
	}

	public boolean contains(IlvActivityGraphic ag, IlvPoint p, IlvPoint tp, IlvTransformer t)
	{
		return false;
	}

	public String getToolTipText(IlvActivityGraphic ag, IlvPoint p, IlvTransformer t)
	{
		return null;
	}

	public boolean isRedrawNeeded(IlvActivityGraphic ag, ActivityEvent e)
	{
		// Any activity event triggers a redraw, so the emblem follows changes to whatever the
		// visibility check reads. The emblem never changes the layout.
		return true;
	}

	public boolean isRelayoutNeeded(IlvActivityGraphic ag, ActivityEvent e)
	{
		return false;
	}

	public IlvSelection makeSelection(IlvActivityGraphic ag)
	{
		return new IlvActivityGraphicSelection(ag, null);
	}
}
