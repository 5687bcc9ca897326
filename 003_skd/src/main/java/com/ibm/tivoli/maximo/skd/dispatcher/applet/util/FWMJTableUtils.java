package com.ibm.tivoli.maximo.skd.dispatcher.applet.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;

/**
 * Resource table helpers of the dispatcher window.
 */
public class FWMJTableUtils
{
	/**
	 * Repaints the table when the window announces (as a client property of the table named by
	 * the key) that a user property of its rows changed.
	 */
	public static void registerUserPropertyUpdateListener(final JTable table, final String key)
	{
		// Listens only to the named property; any change to it, whatever the old or new value,
		// repaints the whole table.
		table.addPropertyChangeListener(key, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				table.repaint();
			}
		});
	}
}
