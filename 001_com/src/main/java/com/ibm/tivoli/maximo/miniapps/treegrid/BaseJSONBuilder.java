package com.ibm.tivoli.maximo.miniapps.treegrid;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

/**
 * A JSON object whose sections (objects and arrays under a key) are made on first use.
 */
public class BaseJSONBuilder extends JSONObject {
	private static final long serialVersionUID = 1L;

	protected JSONObject object(String key) {
		return object(this, key);
	}

	@SuppressWarnings("unchecked")
	protected JSONObject object(JSONObject parent, String key) {
		Object o = parent.get(key);
		// A member of another type under the key is replaced by an empty object, and its value is
		// lost.
		if (!(o instanceof JSONObject)) {
			o = new JSONObject();
			parent.put(key, o);
		}
		return (JSONObject) o;
	}

	/** Sets a member (a row's cell, a reply's value) and returns this. */
	@SuppressWarnings("unchecked")
	public BaseJSONBuilder setValue(String name, Object value) {
		put(name, value);
		return this;
	}

	@SuppressWarnings("unchecked")
	protected JSONArray array(String key) {
		Object o = get(key);
		// As with objects, a member that is not an array is replaced by an empty one.
		if (!(o instanceof JSONArray)) {
			o = new JSONArray();
			put(key, o);
		}
		return (JSONArray) o;
	}
}
