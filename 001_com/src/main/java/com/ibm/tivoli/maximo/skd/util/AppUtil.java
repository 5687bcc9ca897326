package com.ibm.tivoli.maximo.skd.util;

import com.ibm.tivoli.maximo.skd.model.IMXGanttModel.PercentCompleteType;

/**
 * Small checks on scheduler application settings.
 */
public class AppUtil {
	/** Whether the project's USEWITH is one of the given values. */
	public static boolean useWith(String useWith, String[] values) {
		// A null setting matches nothing, and an empty array also gives false. Comparison ignores
		// case.
		if (useWith == null) {
			return false;
		}
		for (String v : values) {
			if (useWith.equalsIgnoreCase(v)) {
				return true;
			}
		}
		return false;
	}

	/** The percent complete type named by the text; NONE for any other text. */
	public static PercentCompleteType toPercentCompleteType(String method) {
		// Surrounding blanks are trimmed and case is ignored; null gives NONE.
		if (method != null) {
			for (PercentCompleteType t : PercentCompleteType.values()) {
				if (t.name().equalsIgnoreCase(method.trim())) {
					return t;
				}
			}
		}
		return PercentCompleteType.NONE;
	}
}
