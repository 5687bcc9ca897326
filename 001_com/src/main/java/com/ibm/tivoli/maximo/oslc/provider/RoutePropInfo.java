/*
 * Holds one name, value and description triple, fixed at construction; the class has getters only,
 * so an instance never changes once it is built.
 */
package com.ibm.tivoli.maximo.oslc.provider;

/**
 * One property row (apirouteprop) of an API route.
 */
public class RoutePropInfo
{
	private final String name;
	private final String value;
	private final String description;

	public RoutePropInfo(String name, String value, String description)
	{
		this.name = name;
		this.value = value;
		this.description = description;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public String getDescription()
	{
		return description;
	}
}
