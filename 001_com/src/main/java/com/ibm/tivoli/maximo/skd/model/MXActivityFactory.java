/*
 * Narrows the activity factory so that creating an activity from a time interval returns
 * MXActivity and callers need no cast.
 */
package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvActivityFactory;
import ilog.views.gantt.IlvTimeInterval;

/**
 * Creates the model's activities (MXActivity.Factory).
 */
public interface MXActivityFactory extends IlvActivityFactory {
	MXActivity createActivity(IlvTimeInterval interval);
}
