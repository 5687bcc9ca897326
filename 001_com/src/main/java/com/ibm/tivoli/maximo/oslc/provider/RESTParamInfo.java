package com.ibm.tivoli.maximo.oslc.provider;

/**
 * A parameter (or header) an action takes: its name, type and description.
 */
public class RESTParamInfo
{
	private final String name;
	private final String type;
	private final String description;

	/**
	 * Values are stored as given, null included; nothing changes them afterwards.
	 */
	public RESTParamInfo(String name, String type, String description)
	{
		this.name = name;
		this.type = type;
		this.description = description;
	}

	public String getName() { return name; }
	public String getType() { return type; }
	public String getDescription() { return description; }
}
