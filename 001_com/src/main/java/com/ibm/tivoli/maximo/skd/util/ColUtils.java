package com.ibm.tivoli.maximo.skd.util;

import com.ibm.tivoli.maximo.skd.model.IMXGanttPropertyInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The grid's column types of the scheduler's attribute types (0 ALN, 3 DATE, 4 DATETIME, 5 TIME, 6 INTEGER,
 * 7 SMALLINT, 8 FLOAT, 9 DECIMAL, 10 AMOUNT, 11 DURATION, 12 YORN, 19 BIGINT; others are text).
 */
public class ColUtils {

	/**
	 * Unmodifiable: put on it throws UnsupportedOperationException.
	 */
	public static final Map<Integer, String> MAXIMO_TO_TREEGRIDMAP;

	static {
		Map<Integer, String> m = new HashMap<Integer, String>();
		m.put(0, "Text");
		m.put(1, "Text");
		m.put(2, "Text");
		m.put(3, "Date");
		m.put(4, "Date");
		m.put(5, "Date");
		m.put(6, "Int");
		m.put(7, "Int");
		m.put(8, "Float");
		m.put(9, "Float");
		m.put(10, "Float");
		m.put(11, "Text");
		m.put(12, "Bool");
		m.put(19, "Int");
		MAXIMO_TO_TREEGRIDMAP = Collections.unmodifiableMap(m);
	}

	public static String getTreeGridTypeFromDataType(int dataType) {
		String t = MAXIMO_TO_TREEGRIDMAP.get(dataType);
		// Codes missing from the map (13 to 18, above 19, negatives) read as Text.
		return t == null ? "Text" : t;
	}

	/** The column's grid type; the duration column (MXDURATION) is text (h:mm). */
	public static String getTreeGridTypeFromDataType(IMXGanttPropertyInfo pi) {
		// Checked by name before the data type, so this column is text whatever its type.
		if ("MXDURATION".equalsIgnoreCase(pi.getPropertyName())) {
			return "Text";
		}
		return getTreeGridTypeFromDataType(pi.getDataType());
	}

	/** A column hidden by its configured order (a negative order): the user cannot show it. */
	public static boolean isHiddenBasedOnOrder(IMXGanttPropertyInfo pi) {
		// Zero is not hidden; only negative orders are.
		return pi.getOrder() < 0;
	}
}
