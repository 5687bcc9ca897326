/*
 * Reads named properties from any HasProperties source as plain objects, ints or booleans; each
 * typed reader goes through getProperty, so a null source and an absent name both give the
 * default.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.max;

/**
 * Typed reads of named properties, with defaults for absent or blank values.
 */
public class PropertyUtil {
	private PropertyUtil() {
	}

	public static Object getProperty(HasProperties p, String name, Object def) {
		Object v = p == null ? null : p.getProperty(name);
		return v == null ? def : v;
	}

	public static int getIntProperty(HasProperties p, String name, int def) {
		Object v = getProperty(p, name, null);
		if (v instanceof Number)
			return ((Number) v).intValue();
		// A blank or unparsable string falls back to the default, so "  " or "12a" gives def,
		// while " 42 " is trimmed and gives 42.
		if (v == null || v.toString().trim().isEmpty())
			return def;
		try {
			return Integer.parseInt(v.toString().trim());
		}
		catch (NumberFormatException e) {
			return def;
		}
	}

	public static boolean getBooleanProperty(HasProperties p, String name, boolean def) {
		Object v = getProperty(p, name, null);
		if (v == null || v.toString().trim().isEmpty())
			return def;
		return getBoolean(v);
	}

	/** true, "true", "Y", "1" (any case) are true. */
	public static boolean getBoolean(Object v) {
		if (v instanceof Boolean)
			return (Boolean) v;
		if (v instanceof Number)
			return ((Number) v).intValue() != 0;
		if (v == null)
			return false;
		String s = v.toString().trim();
		return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("y") || s.equals("1");
	}
}
