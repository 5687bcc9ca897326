package com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.data;

import java.util.HashMap;

/**
 * One activity's shift periods by shift name, with whether it may be interrupted and the shift it
 * is interrupted by.
 */
class ActivityIntShiftsData
{
	final String activityId;

	final boolean interruptible;

	final String intShiftName;

	/**
	 * Keyed by shift name. Each ShiftData holds that shift's periods for this activity.
	 */
	HashMap<String, ShiftData> shifts = new HashMap<String, ShiftData>();

	ActivityIntShiftsData(String activityId, boolean interruptible, String intShiftName)
	{
		this.activityId = activityId;
		this.interruptible = interruptible;
		this.intShiftName = intShiftName;
	}
}
