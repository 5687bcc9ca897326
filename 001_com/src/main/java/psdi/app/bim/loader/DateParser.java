package psdi.app.bim.loader;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Reads the dates of a COBie file: ISO forms (2024-05-01T10:00:00, 2024-05-01) or the locale's short and medium forms. */
public class DateParser {
	private final Locale locale;

	public DateParser(Locale locale) {
		this.locale = locale == null ? Locale.getDefault() : locale;
	}

	/** The date, or null when the value is none of the forms. */
	public Date parseDate(String value) {
		if (value == null || value.trim().length() == 0)
			return null;
		String v = value.trim();
		// New formats on each call: SimpleDateFormat keeps parse state, so one instance is not
		// shared across threads.
		DateFormat[] forms = { new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"), new SimpleDateFormat("yyyy-MM-dd"),
				DateFormat.getDateInstance(DateFormat.SHORT, locale), DateFormat.getDateInstance(DateFormat.MEDIUM, locale) };
		// Order matters: the date-time form is tried before the date-only one, and both ISO forms
		// before the locale forms.
		for (DateFormat f : forms) {
			// Non-lenient, so an impossible date such as 2024-02-30 is rejected, not rolled over.
			f.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = f.parse(v, pos);
			// The whole value must be used; "2024-05-01 extra" matches no form.
			if (d != null && pos.getIndex() == v.length())
				return d;
		}
		return null;
	}
}
