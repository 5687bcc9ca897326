/*
 * Holds one selected property of a request, with an optional alias and the properties selected
 * below it, so that a selection nests.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.util.Map;

/**
 * A property a request selects: its identifier, an alias, and the properties selected below it.
 */
public class OslcResourceProperty
{
	private final String identifier;
	private final String alias;
	/**
	 * Null until setNestedProperties is called; null means nothing is selected below this
	 * property.
	 */
	private Map<String, OslcResourceProperty> nestedProperties;

	public OslcResourceProperty(String identifier)
	{
		this(identifier, null);
	}

	public OslcResourceProperty(String identifier, String alias)
	{
		this.identifier = identifier;
		this.alias = alias;
	}

	public String getIdentifier() { return identifier; }
	public String getAlias() { return alias; }
	public boolean hasAlias() { return alias != null; }
	public Map<String, OslcResourceProperty> getNestedProperties() { return nestedProperties; }
	public void setNestedProperties(Map<String, OslcResourceProperty> nested) { nestedProperties = nested; }

	public String toString()
	{
		// Identifier "asset" with nested keys assetnum and status gives "asset[assetnum, status]",
		// in the nested map's key order.
		return identifier + (nestedProperties == null ? "" : nestedProperties.keySet().toString());
	}
}
