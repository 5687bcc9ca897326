/*
 * Holds a query template's select clause, attribute lists and page size in final fields set by the
 * constructor; the getters return the same references, lists included, without copying.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.util.List;

/**
 * A query template of an object structure: its select clause, visible and order by attributes, page size.
 */
public class OslcQueryTemplateInfo
{
	private final String selectClause;
	private final List<String> selectAttrList;
	private final List<String> visibleList;
	private final List<String> orderbyAttrList;
	/**
	 * Text rather than a number, and may be null, as when OslcQueryTemplateCache has no positive
	 * page size to pass.
	 */
	private final String pagesize;

	public OslcQueryTemplateInfo(String selectClause, List<String> selectAttrList, List<String> visibleList, List<String> orderbyAttrList, String pagesize)
	{
		this.selectClause = selectClause;
		this.selectAttrList = selectAttrList;
		this.visibleList = visibleList;
		this.orderbyAttrList = orderbyAttrList;
		this.pagesize = pagesize;
	}

	public String getSelectClause() { return selectClause; }
	public List<String> getSelectAttrList() { return selectAttrList; }
	public List<String> getVisibleList() { return visibleList; }
	public List<String> getOrderbyAttrList() { return orderbyAttrList; }
	public String getPagesize() { return pagesize; }
}
