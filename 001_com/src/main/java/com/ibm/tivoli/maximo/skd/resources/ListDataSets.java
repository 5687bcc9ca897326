package com.ibm.tivoli.maximo.skd.resources;

import com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.data.Shift;

import java.util.TreeSet;

/**
 * The availability and load data sets of one leaf resource of a project, with the shifts they
 * were built over (SKDResourceLoadCalculator.calculateLaborHrs gives one per resource).
 */
public class ListDataSets {

	public String resourceName;
	public ListAvailDataSets listAvailDataSets;
	public ListLoadDataSets listLoadDataSets;
	/**
	 * Kept in Shift's own ordering with no duplicates; Shift must implement Comparable, or the
	 * first add throws ClassCastException.
	 */
	public TreeSet<Shift> shiftDatesList;
}
