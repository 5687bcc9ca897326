package com.ibm.tivoli.maximo.skd.max.model;

/** A sort of the activity pages on one column. */
public class Sort {
	/**
	 * Schedule compares sorts field by field, since Sort has no equals.
	 */
	private final String column;
	private final SortOrder order;

	public Sort(String column, SortOrder order) {
		this.column = column;
		this.order = order;
	}

	public String getColumn() { return column; }

	public SortOrder getOrder() { return order; }
}
