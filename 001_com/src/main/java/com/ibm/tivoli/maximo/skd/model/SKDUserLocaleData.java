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

	/** (ui3) "rtl" for a right-to-left language of the user, else "ltr". */
	public String getInstanceTextDirection() {
		return java.awt.ComponentOrientation.getOrientation(getUserLocale() == null ? Locale.getDefault() : getUserLocale())
				.isLeftToRight() ? "ltr" : "rtl";
	}

	public Locale getUserLocale() {
		return userLocale;
	}

	public String getUserTimeZoneId() {
		return userTimeZoneId;
	}
}
