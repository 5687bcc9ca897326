// Stand-in for the framework's message of the MAXMESSAGES table: text formatted with its parameters.
package psdi.mbo;

import java.text.MessageFormat;

public class MaxMessage {
	private final String text;
	private final String id;

	public MaxMessage(String text, String id) {
		this.text = text;
		this.id = id;
	}

	public String getValue() {
		return text;
	}

	/** The message id of the row (MAXMESSAGES.MSGID; empty when the row has none). */
	public String getId() {
		return id == null ? "" : id;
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
