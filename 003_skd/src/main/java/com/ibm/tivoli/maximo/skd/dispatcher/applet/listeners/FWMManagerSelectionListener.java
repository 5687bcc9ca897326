/*
 * Follows changes to the selection of activity bars in the gantt sheet and writes one debug line
 * through the window's utility for each.
 */
package com.ibm.tivoli.maximo.skd.dispatcher.applet.listeners;

import com.ibm.tivoli.maximo.skd.dispatcher.applet.FWMActionsFacade;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.util.FWMUtility;

import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;

/**
 * Follows the selection of activity bars in the gantt sheet.
 */
public class FWMManagerSelectionListener implements ManagerSelectionListener
{
	private final FWMActionsFacade actionsFacade;

	public FWMManagerSelectionListener(FWMActionsFacade actionsFacade)
	{
		this.actionsFacade = actionsFacade;
	}

	/**
	 * The event is not inspected, so every change logs the same text.
	 */
	public void selectionChanged(ManagerSelectionChangedEvent event)
	{
		FWMUtility.getUtility().logDebugMessage("selection changed");
	}
}
