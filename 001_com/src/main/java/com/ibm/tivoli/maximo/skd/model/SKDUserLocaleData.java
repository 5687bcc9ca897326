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

	/** "rtl" for a right-to-left language of the user, else "ltr". */
	public String getInstanceTextDirection() {
		// A null locale falls back to the JVM default.
		return java.awt.ComponentOrientation.getOrientation(getUserLocale() == null ? Locale.getDefault() : getUserLocale())
				.isLeftToRight() ? "ltr" : "rtl";
	}

	public Locale getUserLocale() {
		return userLocale;
	}

	// the user's short date-time pattern (java.text form), as the web views format date columns
	public String getDisplayDateTimePattern() {
		java.text.DateFormat f = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT,
				getUserLocale() == null ? Locale.getDefault() : getUserLocale());
		// Falls back to a fixed pattern when the locale's format is not a SimpleDateFormat.
		return f instanceof java.text.SimpleDateFormat ? ((java.text.SimpleDateFormat) f).toPattern() : "M/d/yy h:mm a";
	}

	public String getUserTimeZoneId() {
		return userTimeZoneId;
	}

	// a scheduler message of the user (the server's "skd" message group; its key when there is none)
	public SKDMessage getSKDMessage(String key) {
		String text = null;
		// Any runtime failure during the message lookup leaves the text null, so the key is shown.
		try {
			text = psdi.server.MXServer.getMXServer().getMaxMessageCache().getMessage("skd", key).getMessage();
		} catch (RuntimeException e) {
			text = null;
		}
		// A missing text, or one equal to "skd#" + key (e.g. "skd#save" for the key "save"), shows
		// as the key itself.
		return new SKDMessage(key, text == null || text.equals("skd#" + key) ? key : text);
	}

	/** A scheduler message: its key and text. */
	public static class SKDMessage implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String key;
		private final String value;

		public SKDMessage(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getMessageKey() {
			return key;
		}

		public String getMessageValue() {
			return value;
		}
	}
}
