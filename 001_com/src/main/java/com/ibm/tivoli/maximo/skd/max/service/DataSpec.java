/*
 * Holds the read settings for one kind of staging data: the object and columns, the filters and
 * sorts, and how many rows make a page.
 */
package com.ibm.tivoli.maximo.skd.max.service;

import com.ibm.tivoli.maximo.skd.max.model.Filter;
import com.ibm.tivoli.maximo.skd.max.model.Sort;

import java.util.ArrayList;
import java.util.List;

/** What a page of a large schedule reads: the object, the columns, the filters and sorts, and the page size. */
public class DataSpec {
	private final String objectName;
	private final List<String> columns;
	private final List<Filter> filters;
	private final List<Sort> sorts;
	private final int pageSize;

	public DataSpec(String objectName, List<String> columns, List<Filter> filters, List<Sort> sorts, int pageSize) {
		this.objectName = objectName;
		// A null list becomes a new empty list; a given list is stored as is, not copied, so edits
		// made through getSorts, as the schedule's sort change makes, alter this spec.
		this.columns = columns == null ? new ArrayList<String>() : columns;
		this.filters = filters == null ? new ArrayList<Filter>() : filters;
		this.sorts = sorts == null ? new ArrayList<Sort>() : sorts;
		this.pageSize = pageSize;
	}

	public String getObjectName() { return objectName; }

	public List<String> getColumns() { return columns; }

	public List<Filter> getFilters() { return filters; }

	public List<Sort> getSorts() { return sorts; }

	public boolean hasSort() { return !sorts.isEmpty(); }

	public int getPageSize() { return pageSize; }
}
