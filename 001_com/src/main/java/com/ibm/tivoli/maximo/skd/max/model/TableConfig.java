package com.ibm.tivoli.maximo.skd.max.model;

import java.util.ArrayList;
import java.util.List;

/** The columns of the large schedule's activity table, in the order they were added. */
public class TableConfig {
	private final List<Column> columns = new ArrayList<Column>();

	/**
	 * Returns the column added, so calls can be chained. Duplicates are not checked.
	 */
	public Column addColumn(Column c) {
		columns.add(c);
		return c;
	}

	public List<Column> getColumns() {
		// The live list: changes to it change the table.
		return columns;
	}

	/** The ids of every column (the activity properties a page reads). */
	public List<String> getAllColumnsNames() {
		List<String> names = new ArrayList<String>();
		for (Column c : columns) {
			names.add(c.getId());
		}
		return names;
	}

	/** The columns of the given data types (e.g. the date types). */
	public List<Column> getColumnsForMaxType(int[] types) {
		List<Column> result = new ArrayList<Column>();
		for (Column c : columns) {
			for (int t : types) {
				if (c.getDataType() == t) {
					result.add(c);
					// Stops a column from being added twice when the types repeat.
					break;
				}
			}
		}
		return result;
	}

	/** The columns kept in place when the table scrolls: none are locked here. */
	public List<Column> getLockedColumns() {
		// A new empty list on each call; adding to it locks nothing.
		return new ArrayList<Column>();
	}
}
