/*
 * Follows the gantt sheet's interactor changes and writes one debug line through the window's
 * utility for each change.
 */
package com.ibm.tivoli.maximo.skd.dispatcher.applet.listeners;

import java.beans.PropertyChangeEvent;

import com.ibm.tivoli.maximo.skd.dispatcher.applet.FWMActionsFacade;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.util.FWMUtility;

import ilog.views.event.InteractorChangedEvent;
import ilog.views.event.InteractorListener;

/**
 * Follows the gantt sheet's interactor changes.
 */
public class FWMInteractorListener implements InteractorListener
{
	private final FWMActionsFacade actionsFacade;

	public FWMInteractorListener(FWMActionsFacade actionsFacade)
	{
		this.actionsFacade = actionsFacade;
	}

	/**
	 * The event's details are not read, so every change logs the same text.
	 */
	public void interactorChanged(InteractorChangedEvent event)
	{
		FWMUtility.getUtility().logDebugMessage("interactor changed");
	}
}
