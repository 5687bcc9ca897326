package com.ibm.tivoli.maximo.miniapps.scheduler.util;

import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityListener;

/** Listens to a project's model while a calculation runs and records each changed activity in the batch. */
public class SKDActivityChangeListener implements ActivityListener {

	private final BatchChangesManager changesManager;

	public SKDActivityChangeListener(BatchChangesManager changesManager) {
		this.changesManager = changesManager;
	}

	public void activityChanged(ActivityEvent event) {
		// Only change events are recorded; other activity events are ignored.
		if (event.isChangedEvent()) {
			changesManager.activityChanged(event.getActivity());
		}
	}
}
