// Stand-in for the views utilities: makes date formats for a locale.
package ilog.views.util.text;

import com.ibm.icu.util.ULocale;
import java.text.DateFormat;

public final class IlvDateFormatFactory {
    private IlvDateFormatFactory() { }

    public static DateFormat getDateInstance(int style, ULocale locale) {
        return DateFormat.getDateInstance(style, locale.toLocale());
    }

    public static DateFormat getDateTimeInstance(int dateStyle, int timeStyle, ULocale locale) {
        return DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale.toLocale());
    }
}
