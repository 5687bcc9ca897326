package com.ibm.tivoli.maximo.util;

import com.ibm.json.java.JSONObject;

/**
 * Typed reads of a JSON object's members.
 */
public class JSON {
	private JSON() {
	}

	/** The member as text; null when absent. */
	public static String getString(JSONObject o, String key) {
		// A null object reads as if the member were absent.
		Object v = o == null ? null : o.get(key);
		return v == null ? null : v.toString();
	}

	/** The member as a number (text is parsed); 0 when absent. */
	public static int getInt(JSONObject o, String key) {
		Object v = o == null ? null : o.get(key);
		if (v instanceof Number)
			return ((Number) v).intValue();
		// Blank text also counts as absent.
		if (v == null || v.toString().trim().isEmpty())
			return 0;
		// Text is parsed as a double and truncated, so "3.9" gives 3. Unparsable text throws
		// NumberFormatException.
		return (int) Double.parseDouble(v.toString().trim());
	}

	/** The member as a long (text is parsed); null when absent. */
	public static Long getLong(JSONObject o, String key) {
		Object v = o == null ? null : o.get(key);
		if (v instanceof Number)
			return Long.valueOf(((Number) v).longValue());
		if (v == null || v.toString().trim().isEmpty())
			return null;
		return Long.valueOf((long) Double.parseDouble(v.toString().trim()));
	}
}
