/*
 * Forwards the Gantt chart's visible time window to the actions facade's map update, at most once
 * per scroll burst. visibleTimeChanged closes the sheet tooltip, keeps only the newest event in
 * saveVTC and starts one handler thread if none is running. The thread sleeps EVENTDELAY and then
 * calls doVisibleTimeChange, which clears threadVTC, passes the stored event's visible interval
 * and the chart's Gantt model to updateMap, and clears saveVTC. Both fields are read and written
 * under this object's lock. The other listener callbacks only log the visible interval.
 */
package com.ibm.tivoli.maximo.skd.dispatcher.applet.listeners;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.ChartFacade;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.FWMActionsFacade;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.util.FWMUtility;

import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.event.TimeChangedEvent;
import ilog.views.gantt.event.TimeScrollListener;
import ilog.views.gantt.event.VisibleDurationChangedEvent;
import ilog.views.gantt.event.VisibleTimeChangedEvent;

/**
 * listens to time scrolling of Gantt chart 
 */
public class FWMTimeScrollListener implements TimeScrollListener
{
	FWMActionsFacade mapFacade;
	IlvScheduleChart chart;
	
	private VisibleTimeChangedEvent saveVTC = null;
	private VisibleTimeChangedHandler threadVTC = null;
	
	private static final int EVENTDELAY = 1000; // in milliseconds
	
	public FWMTimeScrollListener(FWMActionsFacade mapFacade, IlvScheduleChart chart)
	{
		this.mapFacade = mapFacade;
		this.chart = chart;
	}
	
	public void maxVisibleTimeChanged(TimeChangedEvent event)
	{
		FWMUtility.getUtility().logDebugMessage("maxVisible " + event.getTimeScrollable().getVisibleInterval().getStart() + " " + event.getTimeScrollable().getVisibleInterval().getEnd());	
	}
	
	public void minVisibleTimeChanged(TimeChangedEvent event)
	{
		FWMUtility.getUtility().logDebugMessage("minVisible " + event.getTimeScrollable().getVisibleInterval().getStart() + " " + event.getTimeScrollable().getVisibleInterval().getEnd());	
	}
	
	public void visibleDurationChanged(VisibleDurationChangedEvent event)
	{
		FWMUtility.getUtility().logDebugMessage("visibleDurationChanged " + event.getTimeScrollable().getVisibleInterval().getStart() + " " + event.getTimeScrollable().getVisibleInterval().getEnd());
	}
	
	public void visibleTimeChanged(VisibleTimeChangedEvent event)
	{
		FWMUtility.getUtility().logDebugMessage("VisibleTimeChangedEvent " + event.getTimeScrollable().getVisibleInterval().getStart() + " " + event.getTimeScrollable().getVisibleInterval().getEnd());
		// close tooltip first..
		ChartFacade.closeGanttSheetToolTip();

		synchronized (this)
		{
			// Later events in the same burst only replace the saved event and do not restart the
			// delay, so updateMap runs one second after the first event, using the newest
			// interval.
			saveVTC = event;
			
			if (threadVTC == null)
			{
				threadVTC = new VisibleTimeChangedHandler();
				threadVTC.start();				
			}
		}
	}
	
	/**
	 * updates the map with the last saved visible interval
	 */
	protected void doVisibleTimeChange()
	{
		FWMUtility.getUtility().logDebugMessage("doVisibleTimeChange " + saveVTC.getTimeScrollable().getVisibleInterval().getStart() + " " + saveVTC.getTimeScrollable().getVisibleInterval().getEnd());		
		synchronized (this)
		{
			// Clearing the handler here, under the lock, lets the next scroll event start a fresh
			// thread.
			threadVTC = null;
			
			// A new empty JSONObject is passed on each call.
			mapFacade.updateMap(saveVTC.getTimeScrollable().getVisibleInterval(), chart.getGanttModel(), new JSONObject());

			// clear the queue
			saveVTC = null;
		}
	}

	/**
	 * queue that handles the visible time changes
	 *
	 */
	class VisibleTimeChangedHandler extends Thread
	{
		public void run()
		{
			try
			{
				sleep(EVENTDELAY);
			}
			catch (InterruptedException e)
			{
				// The finally block still runs doVisibleTimeChange after this return, so an
				// interrupted wait flushes the saved event at once.
				return;
			}
			finally
			{
				doVisibleTimeChange();
			}
		}
	}	
}
