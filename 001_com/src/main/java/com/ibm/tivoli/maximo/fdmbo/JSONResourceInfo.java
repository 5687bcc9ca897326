package com.ibm.tivoli.maximo.fdmbo;

import java.util.HashMap;
import java.util.Map;

/** A JSON resource (row of JSONRESOURCE) with its objects (rows of JSONRESPROP). */
public class JSONResourceInfo {
	String resourceName;
	String url;
	String endPointName;
	String resourceType;
	String collectionProp;
	String pagingParams;
	String orderByParam;
	String nullFormat;
	String stringQualifier = "";
	String dateFormatType;
	String dateFormat;
	int fetchLimit;
	boolean multiple = true;
	boolean enabled = true;
	JSONObjectInfo rootObject;
	final Map<String, JSONObjectInfo> objects = new HashMap<String, JSONObjectInfo>();

	/**
	 * Leaves every field at its default: multiple and enabled true, an empty string qualifier, no
	 * root object and an empty object map.
	 */
	JSONResourceInfo() {
	}

	/** A resource being described (rootObjectName null: the object takes the resource's name). */
	public JSONResourceInfo(String rootObjectName, String resourceName, boolean multiple) {
		this.resourceName = resourceName;
		this.multiple = multiple;
		// The root object is named and keyed in upper case ("forecast" becomes "FORECAST"), so
		// getAttributesForObject finds it whatever case the caller passes.
		String root = (rootObjectName == null ? resourceName : rootObjectName).toUpperCase();
		this.rootObject = new JSONObjectInfo(root, null, null);
		objects.put(root, rootObject);
	}

	/** Adds a property of the root object; the attribute is the property's name, upper case, at most 30 characters. */
	public JSONPropertyInfo addProperty(String propName, String maxType, int length) {
		// Every character outside A-Z, 0-9 and underscore becomes an underscore, e.g.
		// "wind.speed-kph" gives "WIND_SPEED_KPH".
		String att = propName.toUpperCase().replaceAll("[^A-Z0-9_]", "_");
		// Names agreeing in their first 30 characters get the same attribute name.
		JSONPropertyInfo pi = new JSONPropertyInfo(att.length() > 30 ? att.substring(0, 30) : att, null, null);
		pi.maxType = maxType;
		pi.length = length;
		// Keyed by the JSON property name as given, so adding the same name again replaces the
		// earlier entry.
		rootObject.getPropToAttrMap().put(propName, pi);
		return pi;
	}

	public String getResourceName() { return resourceName; }
	public String getUrl() { return url; }
	public String getEndPointName() { return endPointName; }
	public String getResourceType() { return resourceType; }
	public String getCollectionProp() { return collectionProp; }
	public String getPagingParams() { return pagingParams; }
	public String getOrderByParam() { return orderByParam; }
	public String getNullFormat() { return nullFormat; }
	public String getStringQualifier() { return stringQualifier; }
	public int getFetchLImit() { return fetchLimit; }
	public boolean isMultiple() { return multiple; }
	public boolean isEnabled() { return enabled; }
	public JSONObjectInfo getRootObject() { return rootObject; }

	/** Attribute name (upper case) to JSON property name, for one object of the resource. */
	public Map<String, String> getAttributesForObject(String objectName) {
		Map<String, String> m = new HashMap<String, String>();
		// An unknown or null object name gives an empty map, never null.
		JSONObjectInfo oi = objects.get(objectName == null ? null : objectName.toUpperCase());
		if (oi != null) {
			for (Map.Entry<String, JSONPropertyInfo> e : oi.getPropToAttrMap().entrySet())
				m.put(e.getValue().getAttributeName().toUpperCase(), e.getKey());
		}
		return m;
	}
}
