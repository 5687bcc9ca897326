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

	/** The property's qualified name ({namespace}local where the name is a full URI). */
	public javax.xml.namespace.QName getQName()
	{
		// The cut is after the later of the last '#' and the last '/', e.g. "a/b#c" gives
		// namespace "a/b#" and local name "c"; with neither, the name has no namespace.
		int cut = Math.max(propertyName.lastIndexOf('#'), propertyName.lastIndexOf('/'));
		return cut < 0 ? new javax.xml.namespace.QName(propertyName)
				: new javax.xml.namespace.QName(propertyName.substring(0, cut + 1), propertyName.substring(cut + 1));
	}

	/** The value type of the property: a plain string. */
	public String getType()
	{
		return "string";
	}

	/** Further facts of the property (none are kept). */
	public java.util.Map<String, String> getMetaData()
	{
		// A new map on every call, so a caller's changes to it are not kept.
		return new java.util.LinkedHashMap<String, String>();
	}
}
