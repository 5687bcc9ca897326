// Stand-in for the views calendar utilities: a calendar model starting on today.
package ilog.views.util.swing.calendar;

import ilog.views.util.swing.calendar.event.CalendarModelEvent;
import ilog.views.util.swing.calendar.event.CalendarModelListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IlvDefaultCalendarModel implements IlvCalendarModel {
    private Calendar calendar = Calendar.getInstance();
    private final List<CalendarModelListener> listeners = new ArrayList<CalendarModelListener>();

    public IlvDefaultCalendarModel() { }

    public Calendar getCalendar() { return calendar; }

    public void setCalendar(Calendar newCalendar) {
        Calendar old = calendar;
        calendar = newCalendar;
        CalendarModelEvent e = new CalendarModelEvent(this, old, newCalendar);
        for (CalendarModelListener l : new ArrayList<CalendarModelListener>(listeners)) {
            l.calendarChanged(e);
        }
    }

    public void addCalendarModelListener(CalendarModelListener listener) { listeners.add(listener); }

    public void removeCalendarModelListener(CalendarModelListener listener) { listeners.remove(listener); }
}
