package com.ibm.tivoli.maximo.miniapps.treegrid;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

/** Walks a JSON tree (objects and arrays, depth first). */
public class JSONVisitor {

	/**
	 * Told of each object and array: start* before its members (what it returns is walked; null walks the value
	 * itself), finish* after them.
	 */
	public interface Visitor {
		JSONObject startObject(JSONObject jo);

		JSONObject finishObject(JSONObject jo);

		JSONArray startArray(JSONArray a);

		void finishArray(JSONArray a);

		/** Walks the value (a JSONObject or JSONArray; other values are leaves). */
		static void visit(Object value, Visitor v) {
			if (value instanceof JSONObject) {
				JSONObject jo = (JSONObject) value;
				JSONObject walked = v.startObject(jo);
				JSONObject target = walked == null ? jo : walked;
				// Keys are copied first so the visitor can add or remove members of this object
				// while they are walked; each value is still read from target when its turn comes.
				for (Object key : new java.util.ArrayList<Object>(target.keySet())) {
					visit(target.get(key), v);
				}
				v.finishObject(target);
			} else if (value instanceof JSONArray) {
				JSONArray a = (JSONArray) value;
				JSONArray walked = v.startArray(a);
				JSONArray target = walked == null ? a : walked;
				// Walks a copy, so elements the visitor adds to or removes from the array during
				// the walk do not disturb this loop.
				for (Object o : new java.util.ArrayList<Object>(target)) {
					visit(o, v);
				}
				v.finishArray(target);
			}
		}
	}
}
