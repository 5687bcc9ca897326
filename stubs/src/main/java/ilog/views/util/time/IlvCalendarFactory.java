// Stand-in for the views utilities: makes calendars for a locale (and time zone).
package ilog.views.util.time;

import com.ibm.icu.util.ULocale;
import java.util.Calendar;
import java.util.TimeZone;

public final class IlvCalendarFactory {
    private IlvCalendarFactory() { }

    public static Calendar createInstance(ULocale locale) {
        return Calendar.getInstance(locale.toLocale());
    }

    public static Calendar createInstance(TimeZone zone, ULocale locale) {
        return Calendar.getInstance(zone, locale.toLocale());
    }
}
