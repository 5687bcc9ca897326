/*
 * Static helpers read the untyped user properties of an IlvUserPropertyHolder as booleans,
 * numbers, strings or dates, and write one property back. Each numeric getter takes a Number as it
 * is, parses any other non-null value from its text, and gives zero for a missing property. setBit
 * uses getIlvLong to read the value, OR the bit in and store the result.
 */
package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.property.IlvUserPropertyHolder;

import java.util.Date;

/**
 * Typed reads and writes of the user properties that scheduler nodes carry.
 */
public class MXPropertyUtil {

	/** True for Boolean.TRUE, "true"/"1"/"Y" text and non-zero numbers. */
	public static boolean getBoolean(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		// The number is cut to an int first, so 0.5 counts as false while 1.5 counts as true.
		if (value instanceof Number) {
			return ((Number) value).intValue() != 0;
		}
		if (value != null) {
			// The text is trimmed first, so " y " counts as true, but "yes" or a text "2" gives
			// false.
			String s = value.toString().trim();
			return s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("Y");
		}
		return false;
	}

	public static String getString(IlvUserPropertyHolder holder, String name) {
		Object v = holder.getProperty(name);
		return v == null ? null : v.toString();
	}

	public static boolean getIlvBoolean(IlvUserPropertyHolder holder, String name) {
		return getBoolean(holder.getProperty(name));
	}

	/**
	 * A fractional value is cut toward zero, so "3.9" gives 3. Text that is not a number throws
	 * NumberFormatException.
	 */
	public static int getIlvInt(IlvUserPropertyHolder holder, String name) {
		Object v = holder.getProperty(name);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		return v == null ? 0 : (int) Double.parseDouble(v.toString());
	}

	public static long getIlvLong(IlvUserPropertyHolder holder, String name) {
		Object v = holder.getProperty(name);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		return v == null ? 0L : (long) Double.parseDouble(v.toString());
	}

	public static double getIlvDouble(IlvUserPropertyHolder holder, String name) {
		Object v = holder.getProperty(name);
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		return v == null ? 0d : Double.parseDouble(v.toString());
	}

	/**
	 * Only a Date value is returned. A date held as text or as a number gives null.
	 */
	public static Date getIlvDate(IlvUserPropertyHolder holder, String name) {
		Object v = holder.getProperty(name);
		return v instanceof Date ? (Date) v : null;
	}

	/** Sets the given bit in an integer property. */
	public static void setBit(IlvUserPropertyHolder holder, String name, int bit) {
		// The bit is ORed into the current long value and stored back as a Long. For example, 5
		// with bit 2 becomes 7, and a missing property starts from 0.
		holder.setProperty(name, Long.valueOf(getIlvLong(holder, name) | bit));
	}

	/** "name=value" pairs of the given properties, for log lines. */
	public static String toStringProps(IlvUserPropertyHolder holder, String... names) {
		StringBuilder sb = new StringBuilder("{");
		for (String n : names) {
			if (sb.length() > 1) {
				sb.append(", ");
			}
			// For "id" on a hierarchy node, the node's own ID is printed in place of a property of
			// that name.
			Object v = "id".equals(n) && holder instanceof ilog.views.gantt.IlvHierarchyNode
					? ((ilog.views.gantt.IlvHierarchyNode) holder).getID() : holder.getProperty(n);
			sb.append(n).append('=').append(v);
		}
		return sb.append('}').toString();
	}
}
