package com.ibm.tivoli.maximo.miniapps.treegrid;

/**
 * One row of a grid's Body (its cells by column name).
 */
public class DataRow extends BaseJSONBuilder {
	private static final long serialVersionUID = 1L;

	/** A child row of this row (in its Items), added at the end. */
	public DataRow addRow() {
		// Rows nest to any depth, each level kept in its parent's Items.
		DataRow row = new DataRow();
		array("Items").add(row);
		return row;
	}
}
