// Stand-in for the Gantt calendar views: draws an activity in a rectangle of a calendar view.
package ilog.views.gantt.swing.calendarview;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Calendar;

public interface IlvActivityCalendarRenderer {
    /** date1 and date2 are the first and last day of the activity relative to the shown day (0 = that day). */
    void draw(Graphics g, IlvActivity activity, boolean selected, Rectangle bounds, ComponentOrientation o, int date1, int date2);

    String getToolTipText(IlvActivity activity, IlvGanttModel model, Calendar calendar, MouseEvent event);
}
