/*
 * Holds one attribute-to-property mapping in final fields set once by the constructor; the getters
 * return them unchanged, and isKeyMapHasLiteral is the one method that derives anything.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import java.util.Map;

/**
 * How an attribute of a resource member appears as a property (an ososlcmap row).
 */
public class OslcPropertyMapInfo
{
	private final String attributeName;
	private final String propName;
	private final String propNs;
	private final boolean required;
	private final boolean resourceRef;
	private final String linkOSName;
	private final String linkRelation;
	/**
	 * Stored as passed; null is allowed, and isKeyMapHasLiteral then answers false.
	 */
	private final Map<String, String> keyMap;
	private final boolean keyMapAsURIID;
	/**
	 * Stored unchanged; nothing in this class interprets its value.
	 */
	private final int overrideType;

	public OslcPropertyMapInfo(String attributeName, String propName, String propNs, boolean required, boolean resourceRef, String linkOSName,
			String linkRelation, Map<String, String> keyMap, boolean keyMapAsURIID, int overrideType)
	{
		this.attributeName = attributeName;
		this.propName = propName;
		this.propNs = propNs;
		this.required = required;
		this.resourceRef = resourceRef;
		this.linkOSName = linkOSName;
		this.linkRelation = linkRelation;
		this.keyMap = keyMap;
		this.keyMapAsURIID = keyMapAsURIID;
		this.overrideType = overrideType;
	}

	public String getAttributeName() { return attributeName; }
	public String getPropName() { return propName; }
	public String getPropNs() { return propNs; }
	public boolean isRequired() { return required; }
	public boolean isResourceRef() { return resourceRef; }
	public String getLinkOSName() { return linkOSName; }
	public String getLinkRelation() { return linkRelation; }
	public Map<String, String> getKeyMap() { return keyMap; }
	public boolean isKeyMapAsURIID() { return keyMapAsURIID; }
	public int getOverrideType() { return overrideType; }

	/** A key map value in quotes is a literal, not an attribute. */
	public boolean isKeyMapHasLiteral()
	{
		// Checks the map's values, not its keys: a value such as 'APPR' in single quotes answers
		// true, while STATUS does not; only the opening quote is tested, and the first quoted
		// value ends the loop.
		if (keyMap != null)
			for (String v : keyMap.values())
				if (v.startsWith("\"") || v.startsWith("'"))
					return true;
		return false;
	}
}
