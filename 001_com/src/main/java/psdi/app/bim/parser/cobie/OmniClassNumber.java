package psdi.app.bim.parser.cobie;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An OmniClass number as a COBie category gives it, with or without its title: "23-13 11 11 Structural Products",
 * "23-13 11 11: Structural Products", "23-13.11.11". format() gives the number as "23-13 11 11".
 */
public class OmniClassNumber {
	/**
	 * Group 1 is the two-digit table number, group 2 the digit pairs separated by a space or dot,
	 * and group 3 the rest, taken as the title.
	 */
	private static final Pattern FORM = Pattern.compile("\\s*(\\d{2})-(\\d{2}(?:[ .]\\d{2})*)\\s*[:\\-]?\\s*(.*)");

	private final String number;
	private String title;

	public OmniClassNumber(String text) {
		Matcher m = text == null ? null : FORM.matcher(text);
		if (m != null && m.matches()) {
			// Dots become spaces: "23-13.11.11" gives "23-13 11 11".
			number = m.group(1) + "-" + m.group(2).replace('.', ' ');
			title = m.group(3).trim();
		} else {
			// For null or unmatched text, format() and toString() give null.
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
