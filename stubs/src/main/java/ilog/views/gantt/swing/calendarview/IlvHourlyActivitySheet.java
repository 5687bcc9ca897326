// Stand-in for the Gantt calendar views: the hours of a day, top to bottom, with the activities of the day as boxes
// from their start to their end; activities that overlap take separate columns. A plain Swing component.
package ilog.views.gantt.swing.calendarview;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JComponent;
import javax.swing.Scrollable;

public class IlvHourlyActivitySheet extends JComponent implements Scrollable {
    private static final long DAY = 86400000L;
    private Calendar calendar = Calendar.getInstance();
    private List<IlvActivity> activities = new ArrayList<IlvActivity>();
    private List<IlvActivity> selected = new ArrayList<IlvActivity>();
    private final Map<IlvActivity, Integer> columns = new HashMap<IlvActivity, Integer>();
    private int columnCount;
    private int hourHeight = 40;
    private int activitySpacing = 2;
    private Paint hourPaint = Color.lightGray;
    private Paint halfHourPaint = new Color(0xEEEEEE);
    private Stroke hourStroke = new BasicStroke(1f);
    private Stroke halfHourStroke = new BasicStroke(1f);
    private IlvActivityCalendarRenderer activityRenderer = IlvDefaultActivityCalendarRenderer.a();
    private IlvMilestoneCalendarRenderer milestoneRenderer = IlvDefaultMilestoneCalendarRenderer.a();

    public IlvHourlyActivitySheet() { }

    public Calendar getCalendar() { return calendar; }

    public void setCalendar(Calendar calendar) { this.calendar = calendar; repaint(); }

    public List getActivities() { return Collections.unmodifiableList(activities); }

    /** Shows these activities and gives each the first column where it overlaps no earlier one. */
    public void setActivities(List activityList, IlvGanttModel model) {
        activities = new ArrayList<IlvActivity>(activityList);
        columns.clear();
        List<List<IlvActivity>> cols = new ArrayList<List<IlvActivity>>();
        for (IlvActivity a : activities) {
            int c = 0;
            for (; c < cols.size(); c++) {
                boolean free = true;
                for (IlvActivity b : cols.get(c)) {
                    if (a.getStartTime().before(b.getEndTime()) && b.getStartTime().before(a.getEndTime())) {
                        free = false;
                        break;
                    }
                }
                if (free) {
                    break;
                }
            }
            if (c == cols.size()) {
                cols.add(new ArrayList<IlvActivity>());
            }
            cols.get(c).add(a);
            columns.put(a, c);
        }
        columnCount = cols.size();
        repaint();
    }

    public void setSelectedActivities(List list) { selected = new ArrayList<IlvActivity>(list); repaint(); }

    public int getActivityColumnCount() { return columnCount; }

    public int getActivitySpacing() { return activitySpacing; }

    public void setActivitySpacing(int spacing) { activitySpacing = spacing; repaint(); }

    public int getHourHeight() { return hourHeight; }

    public void setHourHeight(int h) { hourHeight = h; revalidate(); repaint(); }

    public Paint getHourPaint() { return hourPaint; }

    public void setHourPaint(Paint p) { hourPaint = p; }

    public Paint getHalfHourPaint() { return halfHourPaint; }

    public void setHalfHourPaint(Paint p) { halfHourPaint = p; }

    public Stroke getHourStroke() { return hourStroke; }

    public void setHourStroke(Stroke s) { hourStroke = s; }

    public Stroke getHalfHourStroke() { return halfHourStroke; }

    public void setHalfHourStroke(Stroke s) { halfHourStroke = s; }

    public IlvActivityCalendarRenderer getActivityRenderer() { return activityRenderer; }

    public void setActivityRenderer(IlvActivityCalendarRenderer r) { activityRenderer = r; repaint(); }

    public IlvMilestoneCalendarRenderer getMilestoneRenderer() { return milestoneRenderer; }

    public void setMilestoneRenderer(IlvMilestoneCalendarRenderer r) { milestoneRenderer = r; repaint(); }

    private int y(long time) {
        long dayStart = calendar.getTimeInMillis();
        long t = Math.max(0, Math.min(DAY, time - dayStart));
        return getInsets().top + (int) (t * hourHeight / 3600000L);
    }

    /** The box of an activity in this sheet. */
    public Rectangle getActivityBounds(IlvActivity activity) {
        Integer c = columns.get(activity);
        if (c == null) {
            return null;
        }
        Insets in = getInsets();
        int width = Math.max(0, getWidth() - in.left - in.right);
        int colWidth = columnCount == 0 ? width : (width - activitySpacing * (columnCount + 1)) / columnCount;
        int x = in.left + activitySpacing + c * (colWidth + activitySpacing);
        int y1 = y(activity.getStartTime().getTime());
        int y2 = Math.max(y1 + 1, y(activity.getEndTime().getTime()));
        return new Rectangle(x, y1, Math.max(1, colWidth), y2 - y1);
    }

    /** The activity drawn at a point of the sheet, or null. */
    public IlvActivity getActivity(Point point) {
        for (IlvActivity a : activities) {
            Rectangle r = getActivityBounds(a);
            if (r != null && r.contains(point)) {
                return a;
            }
        }
        return null;
    }

    @Override public Dimension getPreferredSize() {
        Insets in = getInsets();
        return new Dimension(200, 24 * hourHeight + in.top + in.bottom);
    }

    @Override protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setColor(getBackground() != null ? getBackground() : Color.white);
            g2.fillRect(0, 0, getWidth(), getHeight());
            for (int h = 0; h < 24; h++) {
                g2.setPaint(hourPaint);
                g2.setStroke(hourStroke);
                g2.drawLine(0, h * hourHeight, getWidth(), h * hourHeight);
                g2.setPaint(halfHourPaint);
                g2.setStroke(halfHourStroke);
                g2.drawLine(0, h * hourHeight + hourHeight / 2, getWidth(), h * hourHeight + hourHeight / 2);
            }
            for (IlvActivity a : activities) {
                Rectangle r = getActivityBounds(a);
                boolean sel = selected.contains(a);
                if (a.getStartTime().equals(a.getEndTime())) {
                    milestoneRenderer.draw(g2, a, sel, new Rectangle(r.x, r.y - 6, r.width, 12), getComponentOrientation());
                } else {
                    activityRenderer.draw(g2, a, sel, r, getComponentOrientation(), 0, 0);
                }
            }
        } finally {
            g2.dispose();
        }
    }

    public Dimension getPreferredScrollableViewportSize() { return new Dimension(200, 10 * hourHeight); }

    public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction) { return hourHeight / 2; }

    public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction) { return visible.height; }

    public boolean getScrollableTracksViewportWidth() { return true; }

    public boolean getScrollableTracksViewportHeight() { return false; }
}
