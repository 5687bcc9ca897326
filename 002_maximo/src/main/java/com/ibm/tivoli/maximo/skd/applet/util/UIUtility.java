package com.ibm.tivoli.maximo.skd.applet.util;

import java.awt.Component;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.Popup;
import javax.swing.PopupFactory;

import ilog.views.gantt.scale.IlvTimeScale;

/** Small Swing helpers of the scheduler window. */
public class UIUtility
{
	/** Shows a message over the middle of the component (e.g. while data loads); null when it is not on screen. */
	public static Popup createAndShowPopup(String message, Component owner)
	{
		// getLocationOnScreen throws on a component that is not showing, so that case returns null
		// first.
		if (owner == null || !owner.isShowing())
		{
			return null;
		}
		JLabel label = new JLabel(message);
		label.setOpaque(true);
		label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(java.awt.Color.GRAY),
				BorderFactory.createEmptyBorder(4, 8, 4, 8)));
		Point p = owner.getLocationOnScreen();
		// The Math.max keeps the label at the owner's left or top edge when the label is larger.
		// For example, an owner 100 wide and a label 140 wide give offset 0, not -20.
		int x = p.x + Math.max(0, (owner.getWidth() - label.getPreferredSize().width) / 2);
		int y = p.y + Math.max(0, (owner.getHeight() - label.getPreferredSize().height) / 2);
		Popup popup = PopupFactory.getSharedInstance().getPopup(owner, label, x, y);
		popup.show();
		return popup;
	}

	/**
	 * Accepts the null that createAndShowPopup returns when nothing was shown.
	 */
	public static void hidePopup(Popup popup)
	{
		if (popup != null)
		{
			popup.hide();
		}
	}

	/** The time scale shows the user's time zone. */
	public static IlvTimeScale setUserLocaleForTimeScale(IlvTimeScale timeScale)
	{
		if (timeScale != null)
		{
			timeScale.setTimeZone(SKDUtility.getSKDUtility().getUserTimeZone());
			timeScale.setLocale(SKDUtility.getSKDUtility().getUserLocale());
		}
		return timeScale;
	}
}
