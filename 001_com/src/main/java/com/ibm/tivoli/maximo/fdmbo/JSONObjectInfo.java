/*
 * Holds one object of a resource's tree as JSONResourceCache builds it: the JSON property names
 * mapped to attribute info, the parent object's name, the property under which it sits in its
 * parent, and its child objects.
 */
package com.ibm.tivoli.maximo.fdmbo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An object of a JSON resource: its property-to-attribute map, its parent and the property holding it there. */
public class JSONObjectInfo {
	private final String objectName;
	private final String parentObjectName;
	private final String relationPropName;
	/**
	 * The linked map keeps properties in the order they were added, which the cache makes the row
	 * order of JSONRESPROP.
	 */
	private final Map<String, JSONPropertyInfo> propToAttrMap = new LinkedHashMap<String, JSONPropertyInfo>();
	private final List<JSONObjectInfo> children = new ArrayList<JSONObjectInfo>();

	public JSONObjectInfo(String objectName, String parentObjectName, String relationPropName) {
		this.objectName = objectName;
		this.parentObjectName = parentObjectName;
		this.relationPropName = relationPropName;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getParentObjectName() {
		return parentObjectName;
	}

	public String getRelationPropName() {
		return relationPropName;
	}

	public Map<String, JSONPropertyInfo> getPropToAttrMap() {
		return propToAttrMap;
	}

	public List<JSONObjectInfo> getChildren() {
		return children;
	}
}
