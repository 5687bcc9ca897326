/*
 * Collects, per resource and per activity, the shift time ranges that apply to each activity, and
 * answers which range is the activity's interruption shift. Activities must be registered with
 * addActivity first. addShiftRange appends a range only to activities that exist at that moment,
 * so activities added later miss earlier ranges. getIntShift reads back the first range stored
 * under the activity's own intShiftName.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.data;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class IntShiftData {
	/**
	 * Keyed by resource id; each value holds that resource's activities keyed by activity id.
	 */
	HashMap<String, ResourceIntShiftsData> resources;
	
	public IntShiftData () {
		resources = new HashMap<String, ResourceIntShiftsData>();
	}
	
	/**
	 * Creates the resource entry on first use. A repeated activity id is ignored, so the
	 * interruptible flag and shift name from the first registration stay.
	 */
	public void addActivity(String resourceId, String activityId, boolean interruptible, String intShiftName) {		
		if (!resources.containsKey(resourceId)) {
			resources.put(resourceId, new ResourceIntShiftsData(resourceId));
		}
		if (!resources.get(resourceId).activities.containsKey(activityId)) {
			resources.get(resourceId).activities.put(activityId, new ActivityIntShiftsData(activityId, interruptible, intShiftName));
		}
	}
	
	/**
	 * Returns null when either the resource or the activity under it is unknown.
	 */
	public ActivityIntShiftsData getActivity(String resourceId, String activityId) {
		ActivityIntShiftsData result = null;
		
		if (resources.containsKey(resourceId) && resources.get(resourceId).activities.containsKey(activityId)) {
			result = resources.get(resourceId).activities.get(activityId);
		}
		
		return result;
	}
	
	/**
	 * Appends one Shift to every activity of every resource, grouped under shiftName. Every branch
	 * below does the same append and creates the ShiftData list for the first range of that name.
	 * Example: two calls with name A give each activity two ranges under A, in call order.
	 */
	public void addShiftRange(String shiftName, Date startDate, Date endDate) {
		Iterator<Map.Entry<String, ResourceIntShiftsData>> itres = resources.entrySet().iterator();
		while(itres.hasNext()) {
			ResourceIntShiftsData res = itres.next().getValue();
			
			Iterator<Map.Entry<String, ActivityIntShiftsData>> itact = res.activities.entrySet().iterator();
			while(itact.hasNext()) {
				ActivityIntShiftsData act = itact.next().getValue();
				if (act.intShiftName != null && !act.intShiftName.isEmpty()) {
					if (act.interruptible && act.intShiftName.equals(shiftName)) {
						//interruptible activity: add shift range under the intShiftName shift
						if (act.shifts.containsKey(shiftName)) {
							act.shifts.get(shiftName).shifts.add(new Shift(startDate,endDate));
						} else {
							ShiftData sd = new ShiftData();
							sd.shifts.add(new Shift(startDate,endDate));
							act.shifts.put(shiftName, sd);
						}
					} else {
						//otherwise add shift range under the given shift
						if (act.shifts.containsKey(shiftName)) {
							act.shifts.get(shiftName).shifts.add(new Shift(startDate,endDate));
						} else {
							ShiftData sd = new ShiftData();
							sd.shifts.add(new Shift(startDate,endDate));
							act.shifts.put(shiftName, sd);
						}
					}
				} else {
					if (act.shifts.containsKey(shiftName)) {
						act.shifts.get(shiftName).shifts.add(new Shift(startDate,endDate));
					} else {
						ShiftData sd = new ShiftData();
						sd.shifts.add(new Shift(startDate,endDate));
						act.shifts.put(shiftName, sd);
					}
				}
			}
		}
	}
	
	/**
	 * Gives the first range added under the activity's own intShiftName. Returns null if the
	 * activity is unknown, has no name, or has no range of that name yet.
	 */
	public Shift getIntShift(String resourceId, String activityId) {
		Shift result = null;
		
		ActivityIntShiftsData act = this.getActivity(resourceId, activityId);
		if (act != null && act.intShiftName != null && !act.intShiftName.isEmpty() && act.shifts.containsKey(act.intShiftName)) {
			result = act.shifts.get(act.intShiftName).shifts.get(0);
		}		
		
		return result;
	}
}
