/*
 * Two one-shot Swing timers drive the tip. start records the event and restarts the show timer, so
 * each new start delays the tip again. When the show timer fires, the last recorded event goes to
 * the supplier and the dismiss timer begins; updateMouseEvent only changes which event the
 * supplier sees.
 */
package com.ibm.tivoli.maximo.skd.applet.widget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

import net.java.balloontip.BalloonTip;

/**
 * Shows the tip its supplier builds once the mouse has rested for the initial delay, and hides it
 * after the dismiss delay or when stopped. At most one tip is shown, through Tooltips.
 */
public class TooltipTimerController
{
	public interface Supplier
	{
		BalloonTip get(MouseEvent e);
	}

	private final Supplier supplier;

	private final Timer showTimer;

	private final Timer hideTimer;

	private MouseEvent lastEvent;

	private BalloonTip shown;

	public TooltipTimerController(Supplier supplier, int initialDelay, int dismissDelay)
	{
		this.supplier = supplier;
		showTimer = new Timer(initialDelay, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				show();
			}
		});
		showTimer.setRepeats(false);
		hideTimer = new Timer(dismissDelay, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				hide();
			}
		});
		hideTimer.setRepeats(false);
	}

	public void start(MouseEvent e)
	{
		lastEvent = e;
		showTimer.restart();
	}

	public void stop(MouseEvent e)
	{
		showTimer.stop();
		hide();
	}

	public void updateMouseEvent(MouseEvent e)
	{
		lastEvent = e;
	}

	private void show()
	{
		// No tip is shown until start has been called at least once.
		if (lastEvent == null)
		{
			return;
		}
		BalloonTip tip = supplier.get(lastEvent);
		if (tip != null)
		{
			shown = tip;
			Tooltips.sharedInstance().setTooltipInstance(tip);
			hideTimer.restart();
		}
	}

	private void hide()
	{
		hideTimer.stop();
		if (shown != null)
		{
			// Hides through Tooltips only while the shared tip is still this one. If another tip
			// has replaced it, this one is just made invisible so the other stays shown.
			if (Tooltips.sharedInstance().getTooltipInstance() == shown)
			{
				Tooltips.sharedInstance().hideTooltip();
			}
			else
			{
				shown.setVisible(false);
			}
			shown = null;
		}
	}
}
