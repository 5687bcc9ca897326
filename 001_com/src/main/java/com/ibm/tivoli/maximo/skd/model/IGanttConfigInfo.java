package com.ibm.tivoli.maximo.skd.model;

import java.util.Iterator;

/**
 * The column set of a scheduler view: the activity and resource properties it shows, in order.
 */
public interface IGanttConfigInfo {
	Iterator<String> getActivityPropertyNames();

	IMXActivityPropertyInfo getActivityPropertyInfo(String propertyName);

	Iterator<String> getResourcePropertyNames();

	IMXResourcePropertyInfo getResourcePropertyInfo(String propertyName);

	/** The system properties the server hands to the scheduler window (none by default). */
	default java.util.HashMap<String, Object> getSystemPropMap() {
		return null;
	}
}
