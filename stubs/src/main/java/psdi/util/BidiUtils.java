// Stand-in for the server framework's bidirectional-text helpers (bidi support is off on this server).
package psdi.util;

public class BidiUtils {
	public static boolean isBidiEnabled() {
		return false;
	}

	public static String buildAndPush(psdi.mbo.MboSetInfo info, String attribute, String value, String langCode) {
		return value;
	}

	public static String applyBidiAttributes(String object, String attribute, String value, String langCode) {
		return value;
	}

	/** The text with the addition appended (no bidi markers: bidi support is off). */
	public static String appendBidiString(String text, String addition) {
		return text == null ? addition : addition == null ? text : text + addition;
	}

	/** True for the languages written right to left (Arabic, Hebrew). */
	public static boolean isGUIMirrored(String langCode) {
		return langCode != null && (langCode.equalsIgnoreCase("AR") || langCode.equalsIgnoreCase("HE") || langCode.equalsIgnoreCase("IW"));
	}

	public static String buildAndPush(String a, String b, String value, String langCode) {
		return value;
	}
}
