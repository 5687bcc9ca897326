package com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.data;

import com.ibm.tivoli.maximo.util.DateRangeWithValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Alternate availability of one tool item over a range: the quantity of its undated override
 * (default value) and its dated overrides.
 */
public class AlternateAvailData {

	/**
	 * 0 when the item has no undated override.
	 */
	private double defaultValue = 0d;

	private List<DateRangeWithValue> availLoadRangeList = new ArrayList<DateRangeWithValue>();

	public double getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(double defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * This is the live list, not a copy; getToolitemAlternateAvailValue adds to it.
	 */
	public List<DateRangeWithValue> getAvailLoadRangeList() {
		return availLoadRangeList;
	}
}
