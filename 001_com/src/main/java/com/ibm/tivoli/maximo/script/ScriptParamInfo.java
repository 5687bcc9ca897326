package com.ibm.tivoli.maximo.script;

/**
 * A declared parameter of a script: its name and type.
 */
public class ScriptParamInfo
{
	private final String name;
	private final String type;

	public ScriptParamInfo(String name, String type)
	{
		this.name = name;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Returns the declared type exactly as it was given to the constructor.
	 */
	public String getLiteralValueType()
	{
		return type;
	}
}
