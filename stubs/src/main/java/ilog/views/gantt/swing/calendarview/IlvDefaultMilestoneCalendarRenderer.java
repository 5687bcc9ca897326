// Stand-in for the Gantt calendar views: the default milestone renderer a() (a small diamond with the name).
package ilog.views.gantt.swing.calendarview;

import ilog.views.gantt.IlvActivity;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Rectangle;

public class IlvDefaultMilestoneCalendarRenderer implements IlvMilestoneCalendarRenderer {
    public IlvDefaultMilestoneCalendarRenderer() { }

    public static IlvMilestoneCalendarRenderer a() { return new IlvDefaultMilestoneCalendarRenderer(); }

    public void draw(Graphics g, IlvActivity activity, boolean selected, Rectangle bounds, ComponentOrientation o) {
        int cy = bounds.y + bounds.height / 2;
        int s = Math.min(5, bounds.height / 2);
        g.setColor(selected ? Color.darkGray : Color.black);
        g.fillPolygon(new int[] { bounds.x, bounds.x + s, bounds.x + 2 * s, bounds.x + s },
                      new int[] { cy, cy - s, cy, cy + s }, 4);
        if (activity.getName() != null) {
            g.drawString(activity.getName(), bounds.x + 2 * s + 3, cy + 4);
        }
    }
}
