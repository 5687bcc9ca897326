package com.ibm.tivoli.maximo.oslc.provider;

import java.util.ArrayList;
import java.util.List;

/**
 * One object-structure template (ostemplate): whether it is a user's list template, its page
 * size, saved query and application, and the attributes it selects, in order.
 */
public class OSTemplateInfo
{
	private final String templateName;
	private final boolean list;
	private final String userId;
	private int pageSize;
	private String savedQuery;
	private String app;
	/**
	 * Kept in insertion order. Duplicates are kept, and nulls are never added.
	 */
	private final List<String> attrs = new ArrayList<String>();

	public OSTemplateInfo(String templateName, boolean list, String userId, int pageSize, String savedQuery, String app)
	{
		this.templateName = templateName;
		this.list = list;
		this.userId = userId;
		this.pageSize = pageSize;
		this.savedQuery = savedQuery;
		this.app = app;
	}

	public String getTemplateName()
	{
		return templateName;
	}

	public boolean isList()
	{
		return list;
	}

	public String getUserId()
	{
		return userId;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	public String getSavedQuery()
	{
		return savedQuery;
	}

	public void setSavedQuery(String savedQuery)
	{
		this.savedQuery = savedQuery;
	}

	public String getApp()
	{
		return app;
	}

	public void setApp(String app)
	{
		this.app = app;
	}

	public void addAttr(String attr)
	{
		if (attr != null)
			attrs.add(attr);
	}

	/**
	 * Returns the live list, so changes made through it alter getSelectClause.
	 */
	public List<String> getAttrs()
	{
		return attrs;
	}

	/** The attributes as an oslc.select clause (comma list), or null when there are none. */
	public String getSelectClause()
	{
		// For example, ["wonum","status"] gives "wonum,status".
		return attrs.isEmpty() ? null : String.join(",", attrs);
	}
}
