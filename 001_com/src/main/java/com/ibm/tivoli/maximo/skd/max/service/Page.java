package com.ibm.tivoli.maximo.skd.max.service;

import com.ibm.json.java.JSONArray;

/** One page of a large schedule: its top-level activities (with their row counts) and the constraints between them. */
public class Page {
	private final int number;
	private final JSONArray items;
	/**
	 * Empty, not null, until the paging manager sets the page's constraints.
	 */
	private JSONArray constraints = new JSONArray();

	public Page(int number, JSONArray items) {
		this.number = number;
		this.items = items;
	}

	public int getNumber() { return number; }

	public JSONArray getItems() { return items; }

	/**
	 * A page without items counts as zero.
	 */
	public int getCount() { return items == null ? 0 : items.size(); }

	public JSONArray getConstraints() { return constraints; }

	/**
	 * Package-private, so only the service package sets a page's constraints.
	 */
	void setConstraints(JSONArray constraints) { this.constraints = constraints; }
}
