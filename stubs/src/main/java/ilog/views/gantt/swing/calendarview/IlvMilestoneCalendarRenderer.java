// Stand-in for the Gantt calendar views: draws a milestone (an activity of no length) in a calendar view.
package ilog.views.gantt.swing.calendarview;

import ilog.views.gantt.IlvActivity;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Rectangle;

public interface IlvMilestoneCalendarRenderer {
    void draw(Graphics g, IlvActivity activity, boolean selected, Rectangle bounds, ComponentOrientation o);
}
