package com.ibm.tivoli.maximo.skd.model;

import java.util.Iterator;

/**
 * The column set of a scheduler view: the activity and resource properties it shows, in order.
 */
public interface IGanttConfigInfo {
	/**
	 * Names come in display order; each one's settings come from getActivityPropertyInfo.
	 */
	Iterator<String> getActivityPropertyNames();

	IMXActivityPropertyInfo getActivityPropertyInfo(String propertyName);

	Iterator<String> getResourcePropertyNames();

	IMXResourcePropertyInfo getResourcePropertyInfo(String propertyName);

	/** The resource rows selected when the window was last left ("3" or "2-5"; none kept). */
	default java.util.ArrayList<String> getSelectedResources() {
		// Callers must handle null here, not an empty list.
		return null;
	}

	/** Where the window's horizontal divider was left (-1: none kept). */
	default int getHSplitPaneDividerLocation() {
		return -1;
	}

	/** Where the window's vertical divider was left (-1: none kept). */
	default int getVSplitPaneDividerLocation() {
		return -1;
	}

	/** The system properties the server hands to the scheduler window (none by default). */
	default java.util.HashMap<String, Object> getSystemPropMap() {
		// Null, not an empty map, when the implementation passes none.
		return null;
	}
}
