package com.ibm.tivoli.maximo.skd.max.model;

/** The direction of a sort of the activity pages (its SQL keyword). */
public enum SortOrder {
	ASCENDING("ASC"), DESCENDING("DESC");

	/**
	 * The keyword for ORDER BY. The constants may be compared with ==, as Schedule does.
	 */
	private final String value;

	SortOrder(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
