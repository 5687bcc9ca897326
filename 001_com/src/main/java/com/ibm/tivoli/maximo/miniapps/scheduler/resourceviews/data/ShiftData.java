package com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The working periods recorded under one shift name, in the order they were added.
 */
class ShiftData
{
	/**
	 * A list, not a set, so equal periods are kept twice.
	 */
	List<Shift> shifts = new ArrayList<Shift>();
}
