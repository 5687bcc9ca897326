package com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.data;

import java.util.HashMap;

/**
 * The activities of one resource whose shift periods are kept, by activity id.
 */
class ResourceIntShiftsData
{
	final String resourceId;

	/**
	 * Keyed by activity id, with one entry per activity of this resource.
	 */
	HashMap<String, ActivityIntShiftsData> activities = new HashMap<String, ActivityIntShiftsData>();

	ResourceIntShiftsData(String resourceId)
	{
		this.resourceId = resourceId;
	}
}
