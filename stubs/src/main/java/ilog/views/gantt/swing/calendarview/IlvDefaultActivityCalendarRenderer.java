// Stand-in for the Gantt calendar views: the default renderers, a() for activities and b() for holidays (filled box with the name).
package ilog.views.gantt.swing.calendarview;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Calendar;

public class IlvDefaultActivityCalendarRenderer implements IlvActivityCalendarRenderer {
    private final Color fill;

    public IlvDefaultActivityCalendarRenderer(Color fill) { this.fill = fill; }

    public static IlvActivityCalendarRenderer a() { return new IlvDefaultActivityCalendarRenderer(new Color(0xC6D9F1)); }

    public static IlvActivityCalendarRenderer b() { return new IlvDefaultActivityCalendarRenderer(new Color(0xE0E0E0)); }

    public void draw(Graphics g, IlvActivity activity, boolean selected, Rectangle bounds, ComponentOrientation o, int date1, int date2) {
        g.setColor(selected ? fill.darker() : fill);
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        g.setColor(Color.black);
        g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
        if (activity.getName() != null) {
            g.drawString(activity.getName(), bounds.x + 3, bounds.y + Math.min(bounds.height, 12));
        }
    }

    public String getToolTipText(IlvActivity activity, IlvGanttModel model, Calendar calendar, MouseEvent event) {
        return activity.getName();
    }
}
