/*
 * Lays out a day view of three activities on one day at a fixed size in a headless panel, then
 * hit-tests points of the hourly sheet to find the activity under each one. Meeting (10:00–11:00)
 * and Review (10:30–12:00) overlap, so the day is split into two columns; Lunch (12:00–13:00)
 * starts when Review ends and is found in the first column. Points are built in the sheet's
 * coordinates from the hour height and converted to the view's coordinates before getActivity is
 * called.
 */
package ilog.views.gantt.swing.calendarview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import java.awt.Point;
import java.util.Calendar;
import java.util.Date;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class IlvDayViewTest {
    /**
     * Works on a clone, so the shared day calendar stays at midnight; seconds and milliseconds
     * keep the day's zero values.
     */
    private static Date at(Calendar day, int hour, int minute) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTime();
    }

    @Test public void theActivityAtAPointOfTheDay() {
        System.setProperty("java.awt.headless", "true");
        Calendar day = Calendar.getInstance();
        // A fixed day at local midnight keeps the hour positions independent of when the test
        // runs.
        day.set(2026, Calendar.MARCH, 2, 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        IlvDefaultGanttModel model = new IlvDefaultGanttModel();
        // The root spans five days from that midnight, which covers the day shown.
        IlvActivity week = new IlvGeneralActivity("W", "Week", at(day, 0, 0), new Date(at(day, 0, 0).getTime() + 5 * 86400000L));
        model.setRootActivity(week);
        IlvActivity meeting = new IlvGeneralActivity("M", "Meeting", at(day, 10, 0), at(day, 11, 0));
        IlvActivity review = new IlvGeneralActivity("R", "Review", at(day, 10, 30), at(day, 12, 0));
        IlvActivity lunch = new IlvGeneralActivity("L", "Lunch", at(day, 12, 0), at(day, 13, 0));
        model.addActivity(meeting, week);
        model.addActivity(review, week);
        model.addActivity(lunch, week);

        IlvDayView view = new IlvDayView(model);
        view.setDate(at(day, 9, 0));
        JPanel holder = new JPanel(null);
        // addNotify makes the panel displayable, so the view added to it can lay out without a
        // window.
        holder.addNotify();
        holder.add(view);
        view.setSize(400, 2000);
        view.validate();

        JComponent sheet = view.getHourlyActivitySheet();
        // Meeting and Review overlap, so two columns are needed.
        assertEquals(2, view.getActivityColumnCount());
        int hour = view.getHourHeight();
        // A quarter of the width lies in the first column and three quarters in the second;
        // hour*10 + hour/4 is 10:15, inside Meeting only, while the points below are 11:30 in
        // Review's column, 12:30 for Lunch and 18:00 with nothing.
        Point inMeeting = SwingUtilities.convertPoint(sheet, new Point(sheet.getWidth() / 4, hour * 10 + hour / 4), view);
        Point inReview = SwingUtilities.convertPoint(sheet, new Point(sheet.getWidth() * 3 / 4, hour * 11 + hour / 2), view);
        Point inLunch = SwingUtilities.convertPoint(sheet, new Point(sheet.getWidth() / 4, hour * 12 + hour / 2), view);
        Point evening = SwingUtilities.convertPoint(sheet, new Point(sheet.getWidth() / 4, hour * 18), view);
        assertSame(meeting, view.getActivity(inMeeting));
        assertSame(review, view.getActivity(inReview));
        assertSame(lunch, view.getActivity(inLunch));
        assertNull(view.getActivity(evening));

        // The next day has no activities, so the same point now finds none.
        view.incrementDay();
        assertNull(view.getActivity(inMeeting));
    }
}
