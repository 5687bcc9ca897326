package com.ibm.tivoli.maximo.oslc.provider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The properties a request selects, by identifier, plus its extended properties (formulas,
 * related records, script attributes...) by name with their aliases.
 */
public class OslcPropMap<K, V> extends LinkedHashMap<K, V>
{
	/**
	 * Ordered, so extended properties come out in the order they were first added; adding a name
	 * again replaces its alias but keeps its position.
	 */
	private final Map<String, String> extendedProps = new LinkedHashMap<String, String>();

	public void addExtendedProp(String name)
	{
		// A null alias means the property has no alias.
		extendedProps.put(name, null);
	}

	public void addExtendedProp(String name, String alias)
	{
		extendedProps.put(name, alias);
	}

	public boolean hasExtendedProp()
	{
		return !extendedProps.isEmpty();
	}

	public Map<String, String> getExtendedPropSet()
	{
		return extendedProps;
	}
}
