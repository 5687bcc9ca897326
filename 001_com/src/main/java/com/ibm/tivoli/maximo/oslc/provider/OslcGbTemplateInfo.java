/*
 * Holds one group-by template: its header values are fixed at construction, and its group-by
 * attributes, sort-by attributes and named conditions are added afterward through the set methods.
 * All three maps keep insertion order, so the comma lists built from them follow the order in
 * which entries were added.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One group-by template of an object structure (gbtemplate): its saved query, having clause,
 * related property and description, its group-by and sort-by attributes (gbtemplatecfg, in their
 * order) and its named conditions (gbtemplatecond).
 */
public class OslcGbTemplateInfo
{
	private final String templateName;
	private final String savedQueryName;
	private final String havingClause;
	private final String relProp;
	private final String description;
	private final String osName;
	/**
	 * Group-by entries are stored by key, and their insertion order is the order
	 * getCfgGroupByNames returns.
	 */
	private final Map<String, OslcGbTemplateCfgInfo> cfgGroupByMap = new LinkedHashMap<String, OslcGbTemplateCfgInfo>();
	private final Map<String, OslcGbTemplateCfgInfo> cfgSortByMap = new LinkedHashMap<String, OslcGbTemplateCfgInfo>();
	private final Map<String, OslcGbTemplateCondInfo> condMap = new LinkedHashMap<String, OslcGbTemplateCondInfo>();

	public OslcGbTemplateInfo(String templateName, String savedQueryName, String havingClause, String relProp, String description, String osName)
	{
		this.templateName = templateName;
		this.savedQueryName = savedQueryName;
		this.havingClause = havingClause;
		this.relProp = relProp;
		this.description = description;
		this.osName = osName;
	}

	public String getTemplateName()
	{
		return templateName;
	}

	public String getSavedQueryName()
	{
		return savedQueryName;
	}

	public String getHavingClause()
	{
		return havingClause;
	}

	public String getRelProp()
	{
		return relProp;
	}

	public String getDescription()
	{
		return description;
	}

	public String getOsName()
	{
		return osName;
	}

	/**
	 * Adds or replaces by key. A repeated key keeps its first position but takes the new value.
	 */
	public void setCfgGroupByMap(String key, OslcGbTemplateCfgInfo cfg)
	{
		cfgGroupByMap.put(key, cfg);
	}

	public Map<String, OslcGbTemplateCfgInfo> getCfgGroupByMap()
	{
		return cfgGroupByMap;
	}

	/**
	 * Fills the sort-by map, not the group-by map.
	 */
	public void setCfgSoryByMap(String key, OslcGbTemplateCfgInfo cfg)
	{
		cfgSortByMap.put(key, cfg);
	}

	public Map<String, OslcGbTemplateCfgInfo> getCfgSortByMap()
	{
		return cfgSortByMap;
	}

	/**
	 * Conditions are keyed by the name given, and a repeated name replaces the earlier condition.
	 */
	public void setCondMap(String conditionName, OslcGbTemplateCondInfo cond)
	{
		condMap.put(conditionName, cond);
	}

	public Map<String, OslcGbTemplateCondInfo> getCondMap()
	{
		return condMap;
	}

	/** The group by attribute names, comma separated. */
	public String getCfgGroupByNames()
	{
		// Joins the keys in insertion order, so status then siteid gives "status,siteid". An empty
		// map gives an empty string, not null.
		return String.join(",", cfgGroupByMap.keySet());
	}

	public String getCfgSortByNames()
	{
		// Follows the same rule as the group-by list, but over the sort-by keys.
		return String.join(",", cfgSortByMap.keySet());
	}

	/**
	 * Returns the same field as getRelProp.
	 */
	public String getRelProperties()
	{
		return relProp;
	}
}
