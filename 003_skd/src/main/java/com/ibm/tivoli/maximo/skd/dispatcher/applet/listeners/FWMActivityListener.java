package com.ibm.tivoli.maximo.skd.dispatcher.applet.listeners;

import com.ibm.tivoli.maximo.skd.dispatcher.applet.ChartFacade;
import com.ibm.tivoli.maximo.skd.dispatcher.applet.FWMActionsFacade;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXResource;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ActivityTimeIntervalEvent;

import java.util.Date;
import java.util.Iterator;

/**
 * Listens to time interval changed events of activities.
 * When the event occurs, it waits until no further change has
 * arrived for a short delay and then passes the last changed
 * activity to the actions facade.
 */
public class FWMActivityListener implements ActivityListener
{
	private FWMActionsFacade actionsFacade;
	private IlvGanttModel model;

	/**
	 * Latest changed event; only the newest one in a burst is processed, earlier ones are
	 * overwritten.
	 */
	private ActivityTimeIntervalEvent saveATI = null;
	private ActivityTimeIntervalHandler threadATI = null;
	
	private static final int EVENTDELAY = 1000; // milliseconds
	
	public FWMActivityListener (FWMActionsFacade actionsFacade, IlvGanttModel model)
	{
		this.actionsFacade = actionsFacade;
		this.model = model;
	}
	
	/**
	 * called whenever an activity changes...but we need to ignore the root activity
	 */
	public void activityChanged(ActivityEvent event)
	{
		// Root activity changes are ignored entirely.
		if (! model.getRootActivity().equals(event.getActivity()))
		{
			if (event instanceof ActivityTimeIntervalEvent)
			{
				ActivityTimeIntervalEvent e = (ActivityTimeIntervalEvent) event;
				
				// Non-MXActivity activities are neither vetoed nor queued.
				if (! (e.getActivity() instanceof MXActivity)) return;
				
				MXActivity activity = (MXActivity) e.getActivity();
				
                boolean hasAppt = activity.getProperty("APPOINTMENT") == null ? false:
                    ( (Boolean) activity.getProperty("APPOINTMENT")).booleanValue();
                
				// disable change if it has an appointment
                if (hasAppt && e.isAboutToChangeEvent())
				{
					// Only an about-to-change event can be vetoed; a changed event for an
					// appointment falls through.
					e.veto();
					return;
				}

                if (ChartFacade.isModelReadOnly())
                {
                    e.veto();
                    return;
                }
                
                // Changes that leave the interval the same are not queued, so they do not restart
                // the delay.
                if (e.isChangedEvent() && ! e.getOldTimeInterval().equals(e.getNewTimeInterval()))
				{
    				// send to queue
    				synchronized (this)
    				{
    					saveATI = e;
    					
    					if (threadATI == null)
    					{
    						// One handler thread per burst; later events only push its deadline
    						// forward.
    						threadATI = new ActivityTimeIntervalHandler(new Date().getTime());
    						threadATI.start();
    					}
    					else
    					{
    						threadATI.updateTime(new Date().getTime());
    					}
    				}
				}
			}
		}
	}
	
	/** 
	 * process the time change - pass the changed activity and its
	 * resource to the actions facade and sync the updated assignments
	 */
	protected void doVisibleTimeChange()
	{
		synchronized (this)
		{
			if (saveATI != null)
			{
				// Cleared under the lock so the next change after this point starts a new handler
				// thread.
				threadATI = null;
			
				MXActivity act = (MXActivity) saveATI.getActivity();
								
				// flush to facade
				MXResource res = getResourceForActivity(act);
				// Activities with no MXResource reservation are dropped without reaching the
				// facade.
				if (res != null)
				{
					actionsFacade.addUpdateActivity(res, act);
                    actionsFacade.syncUpdatedAssignments();
				}
				
				// clear the queue
				saveATI = null;
			}
		}
	}

	/**
	 * queue that handles the activity time changes
	 *
	 */
	class ActivityTimeIntervalHandler extends Thread
	{
		long lastUpdated = -1;
		
		public ActivityTimeIntervalHandler(long originalSaved)
		{
			lastUpdated = originalSaved;
		}
		
		public void updateTime(long updTime)
		{
			lastUpdated = updTime;
		}
		
		public void run()
		{
			try
			{
				// Loops until a full EVENTDELAY has passed since the last update, e.g. an update
				// 400 ms into a sleep causes another 1000 ms sleep.
				while ((new Date().getTime()) - lastUpdated < EVENTDELAY)
				{
					sleep(EVENTDELAY);
				}
			}
			catch (InterruptedException e)
			{
				return;
			}
			finally
			{
				// Runs even after an interrupt, so an interrupted handler still flushes the saved
				// event.
				doVisibleTimeChange();
			}
		}
	}
	
	private MXResource getResourceForActivity(MXActivity act)
	{
		// need to locate resource
		IlvGanttModel model = ChartFacade.getChart().getGanttModel();
		
		// get reservations of the activity
		Iterator<IlvReservation> iter = model.reservationIterator(act);
		while (iter.hasNext())
		{
			// Returns the first MXResource reservation found; any others are ignored.
			IlvReservation res = iter.next();
			if (res.getResource() instanceof MXResource)
			{
				return (MXResource) res.getResource();
			}
		}
		
		return null;
	}	
}
