package psdi.tools.upgrade.ui.util;

/** The warnings of a run (added applications and files), by key; a later warning of the same key replaces the earlier. */
public class MXWarnings {
	private static final MXHashtable WARNINGS = new MXHashtable();

	public static synchronized void add(String key, String warning) {
		WARNINGS.put(key, warning);
	}

	/**
	 * Answers the shared table itself, not a copy, so later adds show in it.
	 */
	public static synchronized MXHashtable getWarnings() {
		return WARNINGS;
	}
}
