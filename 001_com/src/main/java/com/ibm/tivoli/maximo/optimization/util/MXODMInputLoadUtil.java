package com.ibm.tivoli.maximo.optimization.util;

import java.util.List;

/**
 * Text helpers of the optimizer input loaders.
 */
public class MXODMInputLoadUtil {
	/** The values joined by commas. */
	public static String getCommSeparateString(List<String> values) {
		StringBuilder sb = new StringBuilder();
		// Example: ["a","b"] gives "a,b". A null or empty list gives "", and a null element is
		// written as "null".
		if (values != null) {
			for (String v : values) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(v);
			}
		}
		return sb.toString();
	}

	/** The text, or an empty string for null. */
	public static String checkNullString(String value) {
		return value == null ? "" : value;
	}
}
