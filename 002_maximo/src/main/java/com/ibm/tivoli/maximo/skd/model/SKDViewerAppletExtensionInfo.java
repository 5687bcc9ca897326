package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;

/** A scheduler window extension the server names: its name and class. */
public class SKDViewerAppletExtensionInfo implements Serializable
{
	private final String name;

	private final String className;

	/**
	 * Both values are kept as given; neither is checked, so either may be null.
	 */
	public SKDViewerAppletExtensionInfo(String name, String className)
	{
		this.name = name;
		this.className = className;
	}

	public String getName()
	{
		return name;
	}

	public String getClassName()
	{
		return className;
	}
}
