/*
 * Keeps each added range with its value as its own entry, unsummed, in the order added; getData
 * hands out the live list, so clearData also empties a list a caller already holds.
 */
package com.ibm.tivoli.maximo.util.buckets;

import com.ibm.tivoli.maximo.util.DateRangeWithValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** One range per shift (or per load period), kept in the order they are added. */
public class ShiftDataSet implements IDataSet {

	/**
	 * Unlike the bucket sets, duplicate or overlapping ranges stay as separate entries.
	 */
	private final List<DateRangeWithValue> data = new ArrayList<DateRangeWithValue>();
	private String name;
	private String key;

	public ShiftDataSet(String name) {
		this.name = name;
	}

	public void addData(Date start, Date end, double value) {
		data.add(new DateRangeWithValue(start, end, value));
	}

	public List<DateRangeWithValue> getData() {
		return data;
	}

	public void clearData() {
		data.clear();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String toString() {
		return name + "[" + key + "]" + data;
	}
}
