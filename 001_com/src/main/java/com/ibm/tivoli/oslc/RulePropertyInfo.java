package com.ibm.tivoli.oslc;

/**
 * A property that a rule of a resource shape uses to identify a resource.
 */
public class RulePropertyInfo
{
	private final String propertyName;

	public RulePropertyInfo(String propertyName)
	{
		this.propertyName = propertyName;
	}

	public String getPropertyName()
	{
		return propertyName;
	}
}
