// Stand-in for the framework's message of the MAXMESSAGES table: text formatted with its parameters.
package psdi.mbo;

import java.text.MessageFormat;

public class MaxMessage {
	private final String text;

	public MaxMessage(String text) {
		this.text = text;
	}

	public String getValue() {
		return text;
	}

	/** The message id (none kept here). */
	public String getId() {
		return "";
	}

	public String getMessage() {
		return text;
	}

	public String getMessage(Object[] params) {
		return params == null ? text : MessageFormat.format(text, params);
	}

	public String getMessage(Object param) {
		return getMessage(new Object[] { param });
	}
}
