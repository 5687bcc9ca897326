package com.ibm.tivoli.maximo.skd.applet.widget;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.CustomBalloonTip;

/** The window's balloon tip: text in the shared style, pointing at a point of its component. */
public class SKDBalloonTip extends CustomBalloonTip
{
	public SKDBalloonTip(JComponent attach, String text)
	{
		// The tip points at a 1x1 spot at (0,0) of the component, offset 20 by 10, with no close
		// button.
		super(attach, new JLabel(text), new Rectangle(0, 0, 1, 1), Tooltips.DefaultBalloonTipStyle,
				BalloonTip.Orientation.LEFT_ABOVE, BalloonTip.AttachLocation.ALIGNED, 20, 10, false);
	}

	/** Points the tip at this point of the attached component. */
	public void setOffsetLocation(Point p)
	{
		// Only the spot moves; the component and style stay.
		setOffset(new Rectangle(p.x, p.y, 1, 1));
	}

	/** Shows or hides the tip even when its component is not (yet) showing. */
	public void forceSetVisible(boolean visible)
	{
		super.setVisible(visible);
	}

	@Override
	public void setToolTipText(String text)
	{
		// Sets the balloon's text, not a Swing tooltip of the component.
		setContents(new JLabel(text));
	}
}
