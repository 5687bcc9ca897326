package com.ibm.tivoli.maximo.skd.dispatcher.applet.listeners;

import com.ibm.tivoli.maximo.skd.dispatcher.applet.util.FWMUtility;

import ilog.views.gantt.event.ReservationEvent;
import ilog.views.gantt.event.ReservationListener;

/**
 * Logs reassignments made in the chart (an assignment dragged to another resource).
 */
public class FWMReservationListener implements ReservationListener
{
	public void reservationChanged(ReservationEvent event)
	{
		// The reservation is logged through its toString; nothing about the move is sent from
		// here.
		FWMUtility.getUtility().logDebugMessage("reservation changed: " + event.getReservation());
	}
}
