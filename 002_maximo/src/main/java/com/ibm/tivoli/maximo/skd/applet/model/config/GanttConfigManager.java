package com.ibm.tivoli.maximo.skd.applet.model.config;

import com.ibm.tivoli.maximo.skd.model.GanttConfigChanges;

/**
 * The window's layout settings for the loaded project (selected tabs, divider positions): the
 * views change them, and applyChanges hands them on to whoever saves them.
 */
public class GanttConfigManager
{
	/**
	 * One manager shared by every view of the window.
	 */
	private static GanttConfigManager manager = new GanttConfigManager();

	/**
	 * The initializer below runs on this object only. A set replacement keeps its own divider
	 * values.
	 */
	private GanttConfigChanges changes = new GanttConfigChanges(); // none stored yet: the views read an empty one

	{
		// no stored divider positions: the split panes keep their own (-1)
		changes.setHSplitPaneDividerLocation(-1);
		changes.setVSplitPaneDividerLocation(-1);
	}

	private Runnable applyListener;

	public static GanttConfigManager getGanttConfigManager()
	{
		return manager;
	}

	public GanttConfigChanges getGanttConfigChanges()
	{
		return changes;
	}

	public void setGanttConfigChanges(GanttConfigChanges changes)
	{
		// Views that already hold the previous object keep reading it.
		this.changes = changes;
	}

	/** Called by the window that saves the settings when they change. */
	public void setApplyListener(Runnable listener)
	{
		applyListener = listener;
	}

	public void applyChanges()
	{
		// With no listener set, changes stay in memory only. The listener runs on the caller's
		// thread.
		if (applyListener != null)
		{
			applyListener.run();
		}
	}
}
