// Stand-in for the views calendar utilities: the calendar of a calendar model changed.
package ilog.views.util.swing.calendar.event;

import java.util.Calendar;
import java.util.EventObject;

public class CalendarModelEvent extends EventObject {
    private final Calendar oldCalendar;
    private final Calendar newCalendar;

    public CalendarModelEvent(Object source, Calendar oldCalendar, Calendar newCalendar) {
        super(source);
        this.oldCalendar = oldCalendar;
        this.newCalendar = newCalendar;
    }

    public Calendar getOldCalendar() { return oldCalendar; }

    public Calendar getNewCalendar() { return newCalendar; }
}
