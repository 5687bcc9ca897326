package com.ibm.tivoli.maximo.miniapps.scheduler;

/** The Gantt's time units. */
public class GanttUnits {
	/** The work views' unit: bars move by 15 minutes. */
	public static String getDefaultUnits() {
		// This is the grid's form of 15 minutes. It is the same form createZooms builds for
		// snapMins 15.
		return "15mi";
	}
}
