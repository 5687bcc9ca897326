// Stand-in for the views calendar utilities: holds the calendar (the day) a calendar view shows.
package ilog.views.util.swing.calendar;

import ilog.views.util.swing.calendar.event.CalendarModelListener;
import java.util.Calendar;

public interface IlvCalendarModel {
    Calendar getCalendar();
    void setCalendar(Calendar calendar);
    void addCalendarModelListener(CalendarModelListener listener);
    void removeCalendarModelListener(CalendarModelListener listener);
}
