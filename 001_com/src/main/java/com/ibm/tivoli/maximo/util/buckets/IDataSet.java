package com.ibm.tivoli.maximo.util.buckets;

import com.ibm.tivoli.maximo.util.DateRangeWithValue;

import java.util.Date;
import java.util.List;

/** A series of values of a resource over time (availability or load), as the resource views chart it. */
public interface IDataSet {

	/** Adds the value over the range start..end. */
	void addData(Date start, Date end, double value);

	/** The ranges with their values, in the order the set keeps them. */
	List<DateRangeWithValue> getData();

	/**
	 * Drops all ranges and values; the name and key stay as set.
	 */
	void clearData();

	void setName(String name);

	void setKey(String key);
}
