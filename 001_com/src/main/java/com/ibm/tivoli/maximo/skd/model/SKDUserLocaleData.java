package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * The locale and time zone a scheduler view shows its dates in.
 */
public class SKDUserLocaleData implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Locale userLocale;
	private final String userTimeZoneId;

	public SKDUserLocaleData(Locale userLocale, String userTimeZoneId) {
		this.userLocale = userLocale;
		this.userTimeZoneId = userTimeZoneId;
	}

	public Locale getUserLocale() {
		return userLocale;
	}

	public String getUserTimeZoneId() {
		return userTimeZoneId;
	}
}
