// Stand-in for the Gantt core: date arithmetic helpers.
package ilog.views.gantt;

import java.util.Date;

public final class IlvTimeUtil {
    private IlvTimeUtil() { }

    public static Date add(Date date, IlvDuration duration) {
        return new Date(date.getTime() + duration.getMillis());
    }

    public static Date subtract(Date date, IlvDuration duration) {
        return new Date(date.getTime() - duration.getMillis());
    }

    public static IlvDuration min(IlvDuration a, IlvDuration b) {
        return a.getMillis() <= b.getMillis() ? a : b;
    }

    public static IlvDuration subtract(Date end, Date start) {
        return new IlvDuration(end.getTime() - start.getTime());
    }
}
