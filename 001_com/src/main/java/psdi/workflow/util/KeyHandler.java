package psdi.workflow.util;

import javax.swing.KeyStroke;

/**
 * Turns a key description such as "ctrl S" or "DELETE" from the workflow property file into a
 * key stroke (null when it is not one).
 */
public class KeyHandler {

	private KeyHandler() {
	}

	public static KeyStroke getKeyStroke(String keyString) {
		// Trimmed first; a null keyString throws NullPointerException.
		return KeyStroke.getKeyStroke(keyString.trim());
	}
}
