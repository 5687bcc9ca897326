package com.ibm.tivoli.maximo.oslc.provider;

/**
 * One attribute of a group-by template: whether it is grouped on, its aggregate function, its
 * group-by and sort-by order and the sort direction.
 */
public class OslcGbTemplateCfgInfo
{
	private final String attributeName;
	/**
	 * The flags are boxed, so they are null when not given; callers must check before unboxing.
	 * The group-by and sort-by orders are kept as strings.
	 */
	private final Boolean groupByOn;
	private final String aggregateFunction;
	private final String groupByOrder;
	private final String sortByOrder;
	private final Boolean ascending;

	public OslcGbTemplateCfgInfo(String attributeName, Boolean groupByOn, String aggregateFunction, String groupByOrder, String sortByOrder, Boolean ascending)
	{
		this.attributeName = attributeName;
		this.groupByOn = groupByOn;
		this.aggregateFunction = aggregateFunction;
		this.groupByOrder = groupByOrder;
		this.sortByOrder = sortByOrder;
		this.ascending = ascending;
	}

	public String getAttributeName()
	{
		return attributeName;
	}

	public Boolean getGroupByOn()
	{
		return groupByOn;
	}

	public String getAggregateFunction()
	{
		return aggregateFunction;
	}

	public String getGroupByOrder()
	{
		return groupByOrder;
	}

	public String getSortByOrder()
	{
		return sortByOrder;
	}

	public Boolean getAscending()
	{
		return ascending;
	}
}
