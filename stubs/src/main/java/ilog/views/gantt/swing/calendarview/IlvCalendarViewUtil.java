// Stand-in for the Gantt calendar views: helpers placing activities on days.
// b(activity, calendar) is the activity's time interval; a/b(activity, interval, calendar) are the days (relative
// to the start of the interval) on which the activity starts and ends.
package ilog.views.gantt.swing.calendarview;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvTimeInterval;
import java.util.Calendar;
import java.util.Date;

final class IlvCalendarViewUtil {
    private IlvCalendarViewUtil() { }

    static IlvTimeInterval b(IlvActivity activity, Calendar calendar) {
        return activity.getTimeInterval();
    }

    static int a(IlvActivity activity, IlvTimeInterval interval, Calendar calendar) {
        return days(interval.getStart(), activity.getStartTime(), calendar);
    }

    static int b(IlvActivity activity, IlvTimeInterval interval, Calendar calendar) {
        return days(interval.getStart(), activity.getEndTime(), calendar);
    }

    private static int days(Date from, Date to, Calendar calendar) {
        Calendar c1 = (Calendar) calendar.clone();
        c1.setTime(from);
        Calendar c2 = (Calendar) calendar.clone();
        c2.setTime(to);
        int days = 0;
        while (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR) || c1.get(Calendar.DAY_OF_YEAR) != c2.get(Calendar.DAY_OF_YEAR)) {
            int step = c1.before(c2) ? 1 : -1;
            c1.add(Calendar.DAY_OF_YEAR, step);
            days += step;
            if (Math.abs(days) > 36600) {
                break;
            }
        }
        return days;
    }
}
