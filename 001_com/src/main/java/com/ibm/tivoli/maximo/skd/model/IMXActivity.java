package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.property.IlvUserPropertyHolder;

import java.util.Date;

/**
 * A scheduler activity: a Gantt activity that carries the properties of the record it shows.
 */
public interface IMXActivity extends IlvActivity, IlvUserPropertyHolder {
	/** The property as text; null when absent. */
	String getString(String name);

	/** The property as a number; 0 when absent. */
	long getLong(String name);

	void setTimeInterval(Date start, Date end);
}
