package psdi.app.bim.parser.cobie;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A UniFormat number as a COBie category gives it, with or without its title: "B2010 Exterior Walls", "b2010: Exterior Walls".
 * A number is a letter and pairs of digits (A, A10, A1010, A1010.10); it is valid when it has at least the given number of
 * digit pairs. format() gives the number in upper case.
 */
public class UniFormatNumber {
	/**
	 * The groups are the letter, the digit pairs, an optional ".dd" suffix, and the title.
	 */
	private static final Pattern FORM = Pattern.compile("\\s*([A-Za-z])((?:\\d{2})*)(\\.\\d{2})?\\s*[:\\-]?\\s*(.*)");

	private final String number;
	private String title;

	public UniFormatNumber(String text, int minLevel) {
		Matcher m = text == null ? null : FORM.matcher(text);
		// The level counts only digit pairs, not the suffix: "A1010" is level 2. The title must
		// follow whitespace or a colon, so "B2010x" and "B2010-Walls" are invalid.
		if (m != null && m.matches() && m.group(2).length() / 2 >= minLevel
				&& (m.group(4).isEmpty() || Character.isWhitespace(text.charAt(m.start(4) - 1)) || text.charAt(m.start(4) - 1) == ':')) {
			// For example, "b2010.10: x" gives "B2010.10".
			number = (m.group(1) + m.group(2) + (m.group(3) == null ? "" : m.group(3))).toUpperCase(Locale.ROOT);
			title = m.group(4).trim();
		} else {
			number = null;
			title = "";
		}
	}

	public boolean isValid() {
		return number != null;
	}

	public String format() {
		return number;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String toString() {
		return title == null || title.length() == 0 ? number : number + " " + title;
	}
}
