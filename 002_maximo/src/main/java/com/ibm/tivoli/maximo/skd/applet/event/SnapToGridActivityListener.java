/*
 * Wraps another activity listener so that time changes land on the snap grid. A changed time
 * interval is rounded half-up to the configured minutes. If rounding moves either end, the
 * activity is given the snapped interval and the delegate is not called for this event.
 */
package com.ibm.tivoli.maximo.skd.applet.event;

import java.math.RoundingMode;
import java.util.Date;

import com.ibm.tivoli.maximo.skd.applet.util.DateTimeUtility;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;

import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ActivityTimeIntervalEvent;

/**
 * Moves a dragged activity's new times onto the snap grid (the utility's interval in minutes)
 * before the wrapped listener sees the change.
 */
public class SnapToGridActivityListener implements ActivityListener
{
	private final ActivityListener delegate;

	public SnapToGridActivityListener(ActivityListener delegate)
	{
		this.delegate = delegate;
	}

	public void activityChanged(ActivityEvent event)
	{
		if (event instanceof ActivityTimeIntervalEvent && ((ActivityTimeIntervalEvent) event).isChangedEvent())
		{
			IlvTimeInterval t = event.getActivity().getTimeInterval();
			int minutes = SKDUtility.getSKDUtility().getSnapToGridIntervalMins();
			// With a 15-minute grid, 10:08 is 8 minutes past a step, at least half of 15, so it
			// becomes 10:15, while 10:07 becomes 10:00. The steps count from midnight of the
			// date's day.
			Date start = DateTimeUtility.roundMinutes(t.getStart(), minutes, RoundingMode.HALF_UP);
			Date end = DateTimeUtility.roundMinutes(t.getEnd(), minutes, RoundingMode.HALF_UP);
			if (!start.equals(t.getStart()) || !end.equals(t.getEnd()))
			{
				event.getActivity().setTimeInterval(new IlvTimeInterval(start, end));
				return;
			}
		}
		delegate.activityChanged(event);
	}
}
