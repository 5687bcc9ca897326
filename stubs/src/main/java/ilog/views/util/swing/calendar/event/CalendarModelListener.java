// Stand-in for the views calendar utilities: listens to a calendar model.
package ilog.views.util.swing.calendar.event;

import java.util.EventListener;

public interface CalendarModelListener extends EventListener {
    void calendarChanged(CalendarModelEvent event);
}
