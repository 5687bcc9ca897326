package com.ibm.tivoli.maximo.oslc.provider;

/**
 * One named condition of a group-by template and the color it marks matching groups with.
 */
public class OslcGbTemplateCondInfo
{
	private final String conditionName;
	private final String condition;
	private final String color;

	/**
	 * The condition text and its color are kept as given; nothing here checks them.
	 */
	public OslcGbTemplateCondInfo(String conditionName, String condition, String color)
	{
		this.conditionName = conditionName;
		this.condition = condition;
		this.color = color;
	}

	public String getConditionName()
	{
		return conditionName;
	}

	public String getCondition()
	{
		return condition;
	}

	public String getColor()
	{
		return color;
	}
}
