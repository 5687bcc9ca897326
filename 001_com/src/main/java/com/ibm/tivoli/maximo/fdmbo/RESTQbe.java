package com.ibm.tivoli.maximo.fdmbo;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import psdi.iface.mos.ConversionUtil;
import psdi.security.UserInfo;

/**
 * The QBE of a REST set in the resource's terms: one condition a JSON property ("prop=value", "prop>=5", "prop like
 * 'ab%'"; operator codes as RESTMboSet.getOpAndValue gives them), joined by the set's where separator. A QBE on an
 * attribute the resource does not map makes the whole QBE invalid.
 */
public class RESTQbe {
	/**
	 * Codes missing from this map fall back to "=" in setQbe; "like" carries its own spaces, e.g.
	 * code 3 with 5 gives "temp>=5".
	 */
	private static final Map<Integer, String> OPS = Map.of(1, "=", 2, "!=", 3, ">=", 4, "<=", 5, "<", 7, ">", 8, " like ");

	/**
	 * One condition per property, kept in the order first set; a later setQbe on the same property
	 * replaces it in place.
	 */
	private final Map<String, String> conditions = new LinkedHashMap<String, String>();
	private final List<String> invalid = new ArrayList<String>();

	public RESTQbe(String resourceName, UserInfo userInfo) {
	}

	public void setQbe(String propName, int op, String value) {
		conditions.put(propName, propName + (OPS.containsKey(op) ? OPS.get(op) : "=") + value);
	}

	public void setQbe(String propName, int op, boolean value) {
		setQbe(propName, op, String.valueOf(value));
	}

	public void setQbe(String propName, int op, double value) {
		// Whole doubles lose the fraction: 5.0 gives "5", 5.5 stays "5.5".
		setQbe(propName, op, value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value));
	}

	public void setQbe(String propName, int op, int value) {
		setQbe(propName, op, String.valueOf(value));
	}

	public void setQbe(String propName, int op, Date value) {
		setQbe(propName, op, ConversionUtil.dateToString(value));
	}

	public void removeQbe(String propName) {
		conditions.remove(propName);
	}

	public void setInvalidQbe(String attribute, String expression) {
		// Invalid entries are only counted by hasInvalidQbe; they never appear in getQbe's output.
		invalid.add(attribute + "=" + expression);
	}

	public boolean hasInvalidQbe() {
		return !invalid.isEmpty();
	}

	public Object getQbe(String separator) {
		// With no conditions this is the empty string.
		return String.join(separator, conditions.values());
	}

	public void resetQbe() {
		conditions.clear();
		invalid.clear();
	}
}
