package com.ibm.tivoli.maximo.miniapps.scheduler;

import java.util.ArrayList;
import java.util.List;

/** The rows selected in a resource view: the activities (assignments) and the resources. */
public class Selection {

	private final List<String> activityIds = new ArrayList<String>();
	private final List<String> resourceIds = new ArrayList<String>();

	/**
	 * The live list is returned, and callers fill the selection through it.
	 */
	public List<String> getActivityIds() {
		return activityIds;
	}

	public List<String> getResourceIds() {
		return resourceIds;
	}

	/**
	 * Throws IndexOutOfBoundsException when i is outside the list.
	 */
	public String getActivityId(int i) {
		return activityIds.get(i);
	}

	/** The selected activities' ids, comma separated. */
	public String toActivityIdCommaString() {
		// Ids are joined as they stand: A and B give "A,B".
		return String.join(",", activityIds);
	}
}
