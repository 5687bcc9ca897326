package com.ibm.tivoli.maximo.skd.dispatcher.applet.listeners;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

import com.ibm.tivoli.maximo.skd.dispatcher.applet.ChartFacade;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.DispatcherViewerApplet;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.util.FWMUtility;

/**
 * Redraws the map's routes when rows of the resource tree are expanded or collapsed, unless updates
 * are paused (while the chart expands or collapses all rows at once).
 */
public class FWMVerticalExpansionListener implements TreeExpansionListener
{
	private boolean enableUpdates = true;

	/**
	 * Set false before many rows expand or collapse at once, then true again, so the map is not
	 * redrawn once per row.
	 */
	public void setEnableUpdates(boolean enable)
	{
		this.enableUpdates = enable;
	}

	public void treeExpanded(TreeExpansionEvent event)
	{
		redraw();
	}

	public void treeCollapsed(TreeExpansionEvent event)
	{
		redraw();
	}

	private void redraw()
	{
		DispatcherViewerApplet applet = FWMUtility.getUtility().getDispatcherApplet();
		// Until both the applet and the chart exist, expansions are dropped, not replayed later.
		if (enableUpdates && applet != null && ChartFacade.getChart() != null)
		{
			applet.forceMapRedraw(ChartFacade.getChart().getGanttModel());
		}
	}
}
