// Stand-in for the framework's resource message: "key=text", the text formatted with its parameters.
package psdi.util;

import java.text.MessageFormat;

public class Message {
	private final String key;
	private final String text;

	/** From a "key=text" line (no '=': the whole line is the text). */
	public Message(String line) {
		int eq = line.indexOf('=');
		key = eq < 0 ? "" : line.substring(0, eq);
		text = eq < 0 ? line : line.substring(eq + 1);
	}

	public String getKey() {
		return key;
	}

	public String getMessage() {
		return text;
	}

	public String getMessage(Object[] params) {
		return params == null ? text : MessageFormat.format(text, params);
	}

	// the language the text is wanted in (one text is kept here)
	public void setLocale(java.util.Locale locale) {
	}
}
