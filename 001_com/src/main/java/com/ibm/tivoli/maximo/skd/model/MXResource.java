package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.model.general.IlvGeneralResource;

import java.io.Serializable;

/**
 * A scheduler resource with the properties of its record.
 */
public class MXResource extends IlvGeneralResource implements IMXResource, Serializable {
	private static final long serialVersionUID = 1L;

	public MXResource(String id, String name) {
		super(id, name);
	}

	public String getString(String name) {
		Object v = getProperty(name);
		return v == null ? null : v.toString();
	}

	public long getLong(String name) {
		Object v = getProperty(name);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		return v == null ? 0L : Long.parseLong(v.toString());
	}

	// the unique id of the record the resource stands for (its _OBJECTID property; 0 when unset)
	public long getObjectId() {
		Object v = getProperty("_OBJECTID");
		// Uses the same rules as getLong: a missing value is 0, and text that is not a whole
		// number throws.
		return v instanceof Number ? ((Number) v).longValue() : v == null ? 0L : Long.parseLong(v.toString());
	}

	/** The object the resource stands for (its _OBJECTNAME property: CRAFT, AMCREWT, ...). */
	public String getObjectName() {
		return getString("_OBJECTNAME");
	}

	// data views keep on the resource, not sent with it
	private transient java.util.Map<String, Object> userData;

	/**
	 * userData is transient and so is null after deserialization. This returns null then, and
	 * setUserData creates the map again on its first write.
	 */
	public Object getUserData(String key) {
		return userData == null ? null : userData.get(key);
	}

	public void setUserData(String key, Object data) {
		if (userData == null) {
			userData = new java.util.HashMap<String, Object>();
		}
		userData.put(key, data);
	}
}
