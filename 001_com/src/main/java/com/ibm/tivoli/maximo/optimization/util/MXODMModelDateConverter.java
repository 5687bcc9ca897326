package com.ibm.tivoli.maximo.optimization.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text in the optimizer model's format (yyyy-MM-dd HH:mm:ss; times HH:mm:ss).
 */
public class MXODMModelDateConverter {
	/**
	 * A new formatter per call, as SimpleDateFormat is not thread-safe. Uses the JVM default time
	 * zone; null date gives null.
	 */
	public static String convertDateToString(Date date, Locale locale) {
		return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale).format(date);
	}

	public static String convertDateToTimeString(Date date, Locale locale) {
		return date == null ? null : new SimpleDateFormat("HH:mm:ss", locale).format(date);
	}
}
