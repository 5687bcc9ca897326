package com.ibm.tivoli.oslc;

import java.util.Map;

/**
 * A property of a stored resource shape, with its nested properties.
 */
public class PropertyInfo
{
	private final String name;
	private final Map<String, PropertyInfo> nestedProperties;

	public PropertyInfo(String name, Map<String, PropertyInfo> nestedProperties)
	{
		this.name = name;
		// Kept as given; may be null, as ShapeRDFParser builds its properties without nested ones.
		this.nestedProperties = nestedProperties;
	}

	public String getName()
	{
		return name;
	}

	public Map<String, PropertyInfo> getNestedProperties()
	{
		return nestedProperties;
	}
}
