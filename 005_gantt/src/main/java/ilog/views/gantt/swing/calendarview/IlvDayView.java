package ilog.views.gantt.swing.calendarview;

import com.ibm.icu.util.ULocale;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.ActivitySelectionEvent;
import ilog.views.gantt.event.SelectionListener;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.collections.IlvHashTreeList;
import ilog.views.util.event.IlvEventListenerCollection;
import ilog.views.util.event.IlvEventListenerList;
import ilog.views.util.swing.IlvSwingUtil;
import ilog.views.util.swing.calendar.IlvCalendarModel;
import ilog.views.util.swing.calendar.IlvDefaultCalendarModel;
import ilog.views.util.swing.calendar.event.CalendarModelEvent;
import ilog.views.util.swing.calendar.event.CalendarModelListener;
import ilog.views.util.text.IlvDateFormatFactory;
import ilog.views.util.time.IlvCalendarFactory;
import ilog.views.util.time.IlvCalendarUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.MouseInputAdapter;

/**
 * The <code>IlvDayView</code> Gantt chart view is visually similar to the
 * classical single day view in calendars. It is composed of several
 * components, that arrange activities by day and sometimes by hour.
 * <p>
 * An <code>IlvGanttModel</code> object is given as a parameter of the view
 * constructor, so that the view represents only the activities contained in
 * this <code>IlvGanttModel</code> object. The view is immediately refreshed
 * when the content of the model changes.
 * </p>
 * <p>
 * Calendar may be set as a parameter of the view by the <code>setCalendar</code>
 * method or returned as a parameter of the view by the <code>getCalendar</code>
 * method.
 * </p>
 */
public class IlvDayView extends JPanel
{
    /**
     * See {@link #addPropertyChangeListener(java.beans.PropertyChangeListener)}
     */
    public static final String CALENDAR_MODEL_CHANGED_PROPERTY =
        "calendarModel";

    /** See {@link #addPropertyChangeListener(java.beans.PropertyChangeListener)} */
    public static final String CALENDAR_CHANGED_PROPERTY =
        "calendar";

    /**
     * One millisecond less than a full day: 24 * 3600 * 1000 - 1 = 86,399,999. It is both the end
     * offset of the visible interval and the duration threshold separating daily from hourly
     * activities.
     */
    private static final long LAST_MILLIS_OF_DAY = 24 * 3600 * 1000 - 1;
    private DayLabel dayLabel;
    DailyActivitySheet dailySheet;
    HourlyActivityPanel hourlyPanel;
    JScrollPane hourlyScrollPane;
    IlvHourlyActivitySheet hourlySheet;
    private IlvVerticalHourScale hourScale;
 
    private IlvCalendarModel calendarModel;
    private Calendar calendar;
    private IlvTimeInterval visibleInterval;
    private CalendarModelListener calendarListener;

    private IlvGanttModel ganttModel;
    private GanttModelHandler ganttModelHandler;

    private IlvGanttModel holidayModel;

    private List<IlvActivity> selectedActivities;
    private IlvEventListenerCollection<SelectionListener> selectionListeners;

    private MouseHandler mouseHandler;

    private MouseInputAdapter childMouseListener;
    

    /**
     * Constructs a new day view.
     * @param model The model to use.
     */
    public IlvDayView(IlvGanttModel model)
    {
        setULocale(IlvLocaleUtil.getCurrentULocale());
        dayLabel = new DayLabel();
        dailySheet = new DailyActivitySheet();
        hourlyPanel = new HourlyActivityPanel();
        // The enclosing view is not yet fully built here, but this handler only runs on user
        // input, after the constructor has set the calendar model.
        hourlyScrollPane = new JScrollPane(hourlyPanel)
            {
                // Allow to change the calendar day when pressing ctrl key and
                // the mouse wheel.
                protected void processMouseWheelEvent(MouseWheelEvent event)
                {
                    // Ctrl + wheel moves the day by the wheel rotation instead of scrolling, e.g.
                    // a rotation of -2 goes back two days. The event is consumed so the scroll
                    // pane does not also scroll.
                    if (event.isControlDown()) {
                        Calendar c = getCalendar();
                        c.add(Calendar.DAY_OF_YEAR, event.getWheelRotation());
                        setCalendar(c);
                        event.consume();
                    } else {
                        super.processMouseWheelEvent(event);
                    }
                }
            };
        
        hourlySheet = hourlyPanel.activitySheet;
        hourScale = hourlyPanel.hourScale;
        
        // With a null layout, positions come solely from doLayout below.
        setLayout(null);
        add(dayLabel);
        add(dailySheet);
        add(hourlyScrollPane);

        childMouseListener = new ChildMouseAdapter();
        // Runs after the three children are added so that their whole subtree, including the
        // scroll pane viewport and hourly panel, gets the redispatching listener.
        addChildMouseListeners(this);

        // Natively, the scrollpane does not scroll when turning the mouse
        // wheel if it's not located under it. Change this behaviour by
        // redispatching these events.
        this.addMouseWheelListener(new MouseWheelListener()
            {
                public void mouseWheelMoved(MouseWheelEvent event)
                {
                    MouseEvent converted =
                        SwingUtilities.convertMouseEvent(event.getComponent(), event,
                                                         hourlyScrollPane);
                    hourlyScrollPane.dispatchEvent(converted);

                }
            }
        );

        // Renderers are set before the selection list and models exist; the sheets only repaint at
        // this point and do not read activities.
        setActivityRenderer(IlvDefaultActivityCalendarRenderer.a());
        setHolidayRenderer(IlvDefaultActivityCalendarRenderer.b());
        setMilestoneRenderer(IlvDefaultMilestoneCalendarRenderer.a());

        // The selection list must exist before setCalendarModel and setGanttModel, because both
        // end in updateActivities and setGanttModel calls deselectAllActivities.
        selectedActivities = new IlvHashTreeList();
        selectionListeners =
            new IlvEventListenerList();
        setMouseSelectionEnabled(true);

        calendarListener = new CalendarHandler();
        // The calendar listener is created before the model is set, since setCalendarModel
        // registers it right away.
        setCalendarModel(createDefaultCalendarModel());

        ganttModelHandler = new GanttModelHandler();
        // A null model is accepted; the view then shows only holidays.
        setGanttModel(model);
    }

    /**
     * Constructs a new day view.
     */
    public IlvDayView()
    {
        this(null);
    }
        
    private void addChildMouseListeners(Component comp)
    {
        // Scroll bars are skipped so that dragging or clicking them is not also forwarded to the
        // view as a selection press.
        if (comp instanceof JScrollBar) return;
        // The view itself is not given the child listener, or its own events would be redispatched
        // back to itself without end.
        if (comp != this) {
            comp.addMouseListener(childMouseListener);
            comp.addMouseMotionListener(childMouseListener);
        }
        // Only components present now are covered; children added later do not get the forwarding
        // listener.
        if (comp instanceof Container) {
            Component[] children = ((Container) comp).getComponents();
            for (int i = 0; i < children.length; i++) {
                addChildMouseListeners(children[i]);
            }
        }
    }

    /**
     * Returns the ULocale used to localize this object.
     */
    public ULocale getULocale()
    {
        return IlvLocaleUtil.getComponentULocale(this);
    }
    
    /**
     * Sets the ULocale used to localize this object.
     * @param locale The new ULocale or <code>null</code>.
     */
    public void setULocale(ULocale locale)
    {
        // Stores the ULocale in a client property.
        putClientProperty("ulocale", locale);

        // Also passes the matching Locale to Swing.
        super.setLocale(locale != null ? locale.toLocale() : null);
    }

    /**
     * Routed through setULocale so that the client property and the Swing locale stay in step.
     */
    public void setLocale(Locale locale)
    {
        setULocale(ULocale.forLocale(locale));
    }
    
    // ********************************************************************
    // Calendar model
    // ********************************************************************

    /**
     * Creates the default model. This method returns an instance of
     * <code>IlvDefaultCalendarModel</code>.
     * @return an instance of IlvDefaultCalendarModel.
     */
    protected IlvCalendarModel createDefaultCalendarModel()
    {
        return new IlvDefaultCalendarModel();
    }

    /**
     * Returns the calendar model of this view. The model stores the current
     * calendar so that the view is displayed with this calendar. When the
     * calendar model of a view changes, all the views sharing this calendar
     * model are synchronized.
     * @return the calendar model
     */
    public IlvCalendarModel getCalendarModel()
    {
        return calendarModel;
    }

    /**
     * Sets a new calendar model. The model stores the current calendar so that
     * the view is displayed with this calendar. When the calendar model of a
     * view changes, all the views sharing this calendar model are
     * synchronized. A new calendar is changed to a clone of the calendar of
     * the calendar model and is floored to indicate the beginning of the day
     * (set hours, minutes, seconds and milliseconds to 0).
     * @param model the new calendar model.
     * @exception IllegalArgumentException if the calendarModel is null.
     */
    public void setCalendarModel(IlvCalendarModel model)
    {
        // A null model is rejected because the view always needs a current calendar to compute its
        // visible day.
        if (model == null) {
            throw new IllegalArgumentException("Calendar model "+
                                               "must be non null");
        }
        // The listener is moved from the old model to the new one before the calendar is copied,
        // so a change fired by the new model is not missed.
        IlvCalendarModel old = calendarModel;
        if (old != null) {
            old.removeCalendarModelListener(calendarListener);
        }
        calendarModel = model;
        calendarModel.addCalendarModelListener(calendarListener);
        // The model's calendar is passed uncloned and floored in place by updateCalendar.
        updateCalendar(model.getCalendar());
        firePropertyChange(CALENDAR_MODEL_CHANGED_PROPERTY, old, model);
    }

    /**
     * Returns the current day. The value is a copy of the calendar of this
     * view. Floor() has been applied (hours, minutes, seconds and milliseconds
     * are set to 0).
     * @return the calendar.
     */
    public Calendar getCalendar() {
        // A clone is returned so that callers such as incrementDay can change it without affecting
        // the displayed day until setCalendar is called.
        return (Calendar) calendar.clone();
    }

    /**
     * Sets the current calendar. The value is cloned and floored before use
     * (set hours, minutes, seconds and milliseconds to 0). This operation is
     * executed on the calendar model of this view.
     * @param calendar the new calendar.
     */
    public void setCalendar(Calendar calendar) {
        // The view is updated only through the model's listener. A model that does not fire on a
        // change leaves the view on its old day.
        getCalendarModel().setCalendar(calendar);
    }

    /**
     * Returns the date of the calendar.
     * @return the date of the calendar.
     * @see #getCalendar()
     */
    public Date getDate()
    {
        return calendar.getTime();
    }
    
    /**
     * Sets the date of this view. The time is floored to indicate the
     * beginning of the day (set hours, minutes, seconds and milliseconds to 0).
     * @param date the new date
     */
    public void setDate(Date date)
    {
        // The cloned calendar keeps its time zone and locale; only its instant is replaced before
        // flooring happens downstream.
        Calendar c = getCalendar();
        c.setTime(date);
        setCalendar(c);
    }

    /**
     * Changes the view by moving forward one day.
     */
    public void incrementDay()
    {
        Calendar c = getCalendar();
        c.add(Calendar.DAY_OF_YEAR, 1);
        setCalendar(c);
    }
    
    /**
     * Changes the view by moving back one day.
     */
    public void decrementDay()
    {
        Calendar c = getCalendar();
        c.add(Calendar.DAY_OF_YEAR, -1);
        setCalendar(c);
    }
    
    private void updateCalendar(Calendar calendar) {
        // The calendar passed in is floored in place; callers pass a clone (see CalendarHandler)
        // so the model's own calendar is not altered.
        IlvCalendarUtil.dayFloor(calendar);
        // Calendar.equals also compares time zone and other calendar settings, so a change of
        // those with the same floored day is still treated as a change.
        if (calendar.equals(this.calendar)) return; // No change
        Calendar old = this.calendar;
        this.calendar = calendar;
        Calendar c = (Calendar) this.calendar.clone();
        c.add(Calendar.DAY_OF_YEAR, 1);
        // The visible interval is inclusive of both ends, so it ends one millisecond before the
        // next midnight. Adding one DAY_OF_YEAR rather than 86,400,000 ms keeps the end correct on
        // days whose length differs from 24 hours.
        visibleInterval =
            new IlvTimeInterval(this.calendar.getTime(),
                                 new Date(c.getTime().getTime() - 1));
                                 
        dayLabel.setDate2(this.calendar.getTime());
        dailySheet.setCalendar(this.calendar);
        hourlyPanel.setCalendar(this.calendar);
        firePropertyChange(CALENDAR_CHANGED_PROPERTY, old, this.calendar);
        // Activities are recomputed after the sheets receive the new day, since the daily/hourly
        // split depends on the new visible interval.
        updateActivities();
    }


    // ********************************************************************
    // Gantt model
    // ********************************************************************

    /**
     * Returns the Gantt model of this view.
     * @return the Gantt model of this view.
     */
    public IlvGanttModel getGanttModel()
    {
        return ganttModel;
    }

    /**
     * Sets the Gantt model of this view.
     * @param model The new model.
     */
    public void setGanttModel(IlvGanttModel model)
    {
        // Listeners are detached before the selection is cleared, so the old model cannot trigger
        // updateActivities during the switch.
        if (ganttModel != null) {
            ganttModel.removeActivityListener(ganttModelHandler);
            ganttModel.removeActivityHierarchyListener(ganttModelHandler);
        }

        // Selection belongs to the old model's activities, so it is cleared and each listener is
        // told about every deselection.
        deselectAllActivities();

        ganttModel = model;
        if (ganttModel != null) {
            ganttModel.addActivityListener(ganttModelHandler);
            ganttModel.addActivityHierarchyListener(ganttModelHandler);
        }
        updateActivities();
    }
    

    /**
     * Returns the holiday model of this view.
     * @return the holiday model of this view.
     */
    public IlvGanttModel getHolidayModel()
    {
        return holidayModel;
    }

    /**
     * Sets the holiday model of this view.
     * @param model the new holiday model.
     */
    public void setHolidayModel(IlvGanttModel model)
    {
        holidayModel = model;
        updateActivities();
    }
    
    private void updateActivities() {
        List<IlvActivity> holidays = new ArrayList<IlvActivity>();
        List<IlvActivity> dailyActivities = new ArrayList<IlvActivity>(100);
        List<IlvActivity> hourlyActivities = new ArrayList<IlvActivity>(100);
        Calendar calendar = getCalendar();
        // Updates holidays
        IlvGanttModel model = getHolidayModel();
        if (model != null) {
            // Only leaf activities are shown; parent (summary) activities in either model are
            // skipped.
            Iterator<IlvActivity> it = IlvGanttModelUtil.activityPreorderIterator(model);
            while (it.hasNext()) {
                IlvActivity activity = it.next();
                if (!IlvGanttModelUtil.hasChildren(model, activity)) {
                    // The activity interval is computed against the current day's calendar and
                    // tested for overlap with the whole inclusive day.
                    IlvTimeInterval interval = IlvCalendarViewUtil.b(activity, calendar);
                    boolean b = interval.overlaps(this.visibleInterval);
                    if (b) {
                        holidays.add(activity);
                    }
                }
            }
        }
        // Updates Activities
        model = getGanttModel();
        if (model != null) {
            Iterator<IlvActivity> it = IlvGanttModelUtil.activityPreorderIterator(model);
            while (it.hasNext()) {
                IlvActivity activity = it.next();
                if (!IlvGanttModelUtil.hasChildren(model, activity)) {
                    IlvTimeInterval interval = IlvCalendarViewUtil.b(activity, calendar);
                    if (interval.overlaps(this.visibleInterval)) {
                        // Activities whose clipped duration reaches at least 24h minus 1ms (a
                        // whole visible day, e.g. 00:00:00.000 to 23:59:59.999) go to the daily
                        // sheet as all-day rows; anything shorter is placed in the hourly grid.
                        if (interval.getDuration().getMillis() >= LAST_MILLIS_OF_DAY) {
                            dailyActivities.add(activity);
                        } else {
                            hourlyActivities.add(activity);
                        }
                    }
                }
            }
        }
        // For the hourly panel, model is the Gantt model here, because it was reassigned above; it
        // may be null.
        this.hourlyPanel.setActivities(hourlyActivities, model);
        this.dailySheet.setActivities(dailyActivities, model);
        // Holidays and daily activities are stored separately. The sheet draws holidays first and
        // counts both in its rows.
        this.dailySheet.setHolidays(holidays, holidayModel);
    }


    /* ******************************** Selection ******************************** */

    /**
     * Sets the selection status of a single activity.
     * @param activity The concerned activity.
     * @param selected The new selection status.
     */
    public void setSelected(IlvActivity activity, boolean selected)
    {
        // Setting the same state again is a no-op and fires no event.
        if (selected == isSelected(activity)) {
            return;
        }
        if (selected){
            selectedActivities.add(activity);
        }
        else{
            selectedActivities.remove(activity);
        }
        // Each sheet receives the whole selection list and keeps its own copy.
        dailySheet.setSelectedActivities(selectedActivities);
        hourlySheet.setSelectedActivities(selectedActivities);

        notifySelection(activity, selected);
    }

    /**
     * Sets the selected activities to an empty array.
     */
    public void deselectAllActivities()
    {
        // Items are removed one at a time so that listeners see a deselect event per activity
        // while the list shrinks.
        while (this.selectedActivities.size() > 0){
            this.notifySelection(selectedActivities.remove(0), false);
        }
        dailySheet.setSelectedActivities(selectedActivities);
        hourlySheet.setSelectedActivities(selectedActivities);
    }

    /**
     * Returns the current selection.
     * @return the selected activities.
     */
    public List getSelectedActivities()
    {
        // The read-only view is backed by the live list, so it reflects later selection changes.
        return Collections.unmodifiableList(selectedActivities);
    }

    /**
     * Returns a boolean indicating whether the given activity is selected.
     * @param activity The activity to test.
     * @return <code>true</code> if the given activity is selected,
     *         <code>false</code> otherwise.
     */
    public boolean isSelected(IlvActivity activity)
    {
        return selectedActivities.contains(activity);
    }
    
    /**
     * Adds a selection listener to the view.
     * @param listener The listener to add.
     */
    public void addSelectionListener(SelectionListener listener)
    {
        selectionListeners.addListener(listener);
    }

    /**
     * Removes a selection listener from the view.
     * @param listener The listener to remove.
     */
    public void removeSelectionListener(SelectionListener listener)
    {
        selectionListeners.removeListener(listener);
    }

    private void notifySelection(IlvActivity activity, boolean selected)
    {
        // Null activities produce no event.
        if (activity == null)
            return;
        fireSelectionChanged(new ActivitySelectionEvent(activity, selected));
    }

    private void fireSelectionChanged(ActivitySelectionEvent event)
    {
        Iterator<SelectionListener> iterator = selectionListeners.getListeners();
        while (iterator.hasNext()) {
            SelectionListener l = iterator.next();
            l.selectionChanged(event);
        }
    }

    /**
     * Gets the enablement state of the mouse selection.
     * @return <code>true</code> if the mouse selection is enabled,
     *         <code>false</code> otherwise.
     */
    public boolean isMouseSelectionEnabled()
    {
        return mouseHandler != null;
    }

    /**
     * Sets the enablement state of the mouse selection. When mouse selection is
     * enabled the mouse can be used to select activities by clicking on
     * them. By default, the mouse selection is enabled.
     * @param enabled <code>true</code> to enable the mouse selection,
     *                <code>false</code> to disable it.
     */
    public void setMouseSelectionEnabled(boolean enabled)
    {
        // Enabling twice does not register a second handler; disabling drops it so
        // isMouseSelectionEnabled reports false.
        if (enabled) {
            if (mouseHandler == null) {
                mouseHandler = new MouseHandler();
                addMouseListener(mouseHandler);
                addMouseMotionListener(mouseHandler);
            }
        } else if (mouseHandler != null) {
            removeMouseListener(mouseHandler);
            removeMouseMotionListener(mouseHandler);
            mouseHandler = null;
        }
    }

    // ********************************************************************
    // Rendering
    // ********************************************************************
    
    public void doLayout()
    {
        boolean ltr = getComponentOrientation().isLeftToRight();

        Dimension size = getSize();
        Insets insets = getInsets();

        Dimension headerDim = dayLabel.getPreferredSize();
        Dimension sheetDim = dailySheet.getPreferredSize();

        Insets sInsets = hourlyScrollPane.getInsets();
        Insets vInsets = hourlyScrollPane.getViewport().getInsets();
        int y = insets.top;
        // The header and daily sheet keep their preferred heights; the hourly scroll pane gets
        // whatever is left, never less than 0.
        int lineHeight = headerDim.height;
        y += lineHeight;
        y += sheetDim.height;
        int availHeight = Math.max(size.height - y - insets.bottom, 0);
        

        // Compute vertical scrollbar visibility
        boolean showVert;
        int vpolicy = hourlyScrollPane.getVerticalScrollBarPolicy();
        if (vpolicy == ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS) {
            showVert = true;
        } else if (vpolicy == ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER) {
            showVert = false;
        } else {
            // Dynamic state
            showVert =
                (hourlyPanel.getScrollableTracksViewportHeight() ? false :
                 hourlyPanel.getPreferredSize().height +
                 sInsets.top + sInsets.bottom +
                 vInsets.top + vInsets.bottom > availHeight);
        }

        
        int w = size.width - insets.left - insets.right;
        int x0 = insets.left;
        int x1 = x0 + w;

        JScrollBar vsb = hourlyScrollPane.getVerticalScrollBar();
        int vsbWidth = showVert ? vsb.getPreferredSize().width : 0;
        
        // In left-to-right order the hour scale sits at the leading (left) edge and the scroll bar
        // on the right. The header and daily sheet are offset so their columns line up with the
        // hourly grid.
        if (ltr) {
            x0 += sInsets.left;
            x0 += hourlyPanel.getInsets().left;
            x0 += hourScale.getPreferredSize().width;

            x1 -= sInsets.right;
            x1 -= vsbWidth;
        } else {
            x0 += sInsets.left;
            x0 += vsbWidth;

            x1 -= sInsets.right;
            x1 -= hourlyPanel.getInsets().right;
            x1 -= hourScale.getPreferredSize().width;
        }
        // The width is kept at 0 or more when the view is narrower than the scale and scroll bar
        // together.
        if (x1 < x0) {
            x1 = x0;
        }

        y = insets.top;
        dayLabel.setBounds(x0, y, x1-x0, headerDim.height);
        y += headerDim.height;
        dailySheet.setBounds(x0, y, x1-x0, sheetDim.height);
        y += sheetDim.height;
        // The scroll pane spans the full inner width, since it contains the hour scale itself.
        hourlyScrollPane.setBounds(insets.left, y,
                                   size.width - insets.left - insets.right,
                                   availHeight);
    }

    /**
     * Returns the hourly activity sheet that displays hour activities.
     * @return the hourly activity sheet.
     */
    public IlvHourlyActivitySheet getHourlyActivitySheet()
    {
        return hourlySheet;
    }

    /**
     * Returns the hour height in pixels. This is the zooming factor of the
     * view.
     * @return the hour height
     */
    public int getHourHeight()
    {
        return hourScale.getHourHeight();
    }

    /**
     * Sets the hour height in pixels.
     * @param value The new hour height in pixels.
     */
    public void setHourHeight(int value)
    {
        // The scale and the sheet are kept in step so that hour labels line up with grid rows.
        hourScale.setHourHeight(value);
        hourlySheet.setHourHeight(value);
    }

    /**
     * Returns the number of columns used for hourly activities.
     * <p>
     * Note that the number of columns may be 0 when there is no hour activities
     * in the displayed day.
     * </p>
     * @return the number of columns
     */
    public int getActivityColumnCount()
    {
        return hourlySheet.getActivityColumnCount();
    }

    /**
     * Returns the horizontal spacing between two columns of hourly activities.
     * @return the horizontal spacing
     */
    public int getActivityColumnSpacing()
    {
        return hourlySheet.getActivitySpacing();
    }

    /**
     * Sets the horizontal spacing between two columns of hourly activities.
     * @param space The horizontal spacing
     */
    public void setActivityColumnSpacing(int space)
    {
        hourlySheet.setActivitySpacing(space);
    }

    /**
     * Returns the number of rows used by holidays and daily activities.
     * <p>
     * Note that the row count may be 0 when there is no daily activities or
     * holidays in the displayed day.
     * </p>
     * @return the number of rows
     */
    public int getActivityRowCount()
    {
        return dailySheet.getActivityRowCount();
    }

    /**
     * Returns the height in pixels of one row of holidays or daily activities.
     * @return the height.
     */
    public int getActivityRowHeight()
    {
        return dailySheet.getActivityHeight();
    }

    /**
     * Sets the height in pixels of one row of holidays or daily activities.
     * @param space The height.
     */
    public void setActivityRowHeight(int space)
    {
        dailySheet.setActivityHeight(space);
    }

    /**
     * Returns the vertical spacing between two rows of holidays or daily
     * activities.
     * @return the vertical spacing
     */
    public int getActivityRowSpacing()
    {
        return dailySheet.getActivitySpacing();
    }

    /**
     * Sets the vertical spacing between two rows of holidays or daily
     * activities.
     * @param space The vertical spacing
     */
    public void setActivityRowSpacing(int space)
    {
        dailySheet.setActivitySpacing(space);
    }

    /**
     * Returns the activity located at the given coordinates.
     * @param point The point at which the activity is searched.
     * @return the activity or <code>null</code> if no activity is
     *         found.
     */
    public IlvActivity getActivity(Point point)
    {
        IlvActivity res;
        // Look into the daily sheet
        Point p1 = IlvSwingUtil.convertPoint(this, point, this.dailySheet);
        if ((res = dailySheet.getActivity(p1)) != null) {
            return res;
        }
        // Look into the hourly sheet
        Point p2 = IlvSwingUtil.convertPoint(this, point, this.hourlySheet);
        if ((res = hourlySheet.getActivity(p2)) != null) {
            return res;
        }
        return null;
    }

    @Override
    public Dimension getPreferredSize() {
        Insets insets = getInsets();
        Dimension viewSize = hourlyScrollPane.getPreferredSize();

        int height =
            insets.top +
            insets.bottom +
            dayLabel.getPreferredSize().height
            +
            dailySheet.getPreferredSize().height +
            viewSize.height;
        // The width of the daily sheet is not taken into account
        int width = insets.left + insets.right + viewSize.width;
        return new Dimension(width, height);
    }

    /**
     * Returns the color used as background of the hourly activity sheet
     * (general background).
     * @return the background color.
     */
    public Color getHourGridBackground()
    {
        return hourlySheet.getBackground();
    }

    /**
     * Sets the color used as background of the hourly activity sheet
     * (general background)
     * @param color The new color.
     * @see #getHourGridBackground() getHourGridBackground()
     */
    public void setHourGridBackground(Color color)
    {
        hourlySheet.setBackground(color);
    }

    /**
     * Returns the color used as background of the hours scale.
     * @return the background color.
     */
    public Color getHourScaleBackground() {
        return hourScale.getBackground();
    }

    /**
     * Sets the color used as background of the hours scale.
     * @param color The new color.
     * @see #getHourScaleBackground() getHourScaleBackground()
     */
    public void setHourScaleBackground(Color color)
    {
        hourScale.setBackground(color);
    }

    /**
     * Returns the color used as foreground of the hours scale (text color).
     * @return The color.
     */
    public Color getHourScaleForeground()
    {
        return hourScale.getLabelColor();
    }

    /**
     * Sets the color used as foreground of the hours scale (text color).
     * @param color The color
     * @see #getHourScaleForeground() getHourScaleForeground()
     */
    public void setHourScaleForeground(Color color)
    {
        hourScale.setLabelColor(color);
    }

    /**
     * Returns the {@link Paint} used to paint the cells that represent the full
     * hours in the {@link IlvHourlyActivitySheet}.
     * @return the hour cell paint.
     */
    public Paint getHourGridPaint()
    {
        return hourlySheet.getHourPaint();
    }

    /**
     * Sets the paint used to paint the cells that represent the full hours in
     * the {@link IlvHourlyActivitySheet}.
     * @param paint The new paint.
     * @see #getHourGridPaint() getHourGridPaint()
     */
    public void setHourGridPaint(Paint paint)
    {
        hourlySheet.setHourPaint(paint);
    }

    /**
     * Returns the {@link Stroke} used to draw the lines between the rows when
     * displaying the full hours in the {@link IlvHourlyActivitySheet}.
     * @return the stroke used to draw the lines.
     */
    public Stroke getHourGridStroke()
    {
        return hourlySheet.getHourStroke();
    }


    /**
     * Sets the stroke used to draw the lines between the rows when displaying
     * the full hours in the hourly activity sheet.
     * @param stroke The new stroke.
     * @see #getHourGridStroke() getHourGridStroke()
     */
    public void setHourGridStroke(Stroke stroke)
    {
        hourlySheet.setHourStroke(stroke);
    }

    /**
     * Returns the {@link Paint} used to paint the cells that represent the half
     * hours in the {@link IlvHourlyActivitySheet}.
     * @return the hour cell paint.
     */
    public Paint getHalfHourGridPaint()
    {
        return hourlySheet.getHalfHourPaint();
    }

    /**
     * Sets the paint used to paint the cells that represent the half hours in
     * the hourly activity sheet.
     * @param paint The new paint.
     * @see #getHalfHourGridPaint() getHalfHourGridPaint()
     */
    public void setHalfHourGridPaint(Paint paint)
    {
        hourlySheet.setHalfHourPaint(paint);
    }

    /**
     * Returns the {@link Stroke} used to draw the lines between the rows when
     * displaying the half hours in the {@link IlvHourlyActivitySheet}.
     * @return the stroke used to draw the lines.
     */
    public Stroke getHalfHourGridStroke()
    {
        return hourlySheet.getHalfHourStroke();
    }

    /**
     * Sets the stroke used to draw the lines between the rows when displaying
     * the half hours in the hourly activity sheet.
     * @param stroke The new stroke.
     * @see #getHalfHourGridStroke() getHalfHourGridStroke()
     */
    public void setHalfHourGridStroke(Stroke stroke)
    {
        hourlySheet.setHalfHourStroke(stroke);
    }

    /**
     * The font of hour values (hours).
     * @return the font used to display the hours.
     */
    public Font getHourFont()
    {
        return hourScale.getHourFont();
    }

    /**
     * Sets the font of hour values (hours).
     * @param font the font used to display the hours.
     */
    public void setHourFont(Font font)
    {
        hourScale.setHourFont(font);
    }

    /**
     * Returns the font of minute values (minutes).
     * @return the font of minute values.
     */
    public Font getMinuteFont()
    {
        return hourScale.getMinuteFont();
    }

    /**
     * Sets the font of minute values (minutes).
     * @param font the font of minute values.
     */
    public void setMinuteFont(Font font)
    {
        hourScale.setMinuteFont(font);
    }

    /**
     * Returns the color of ticks (hour ticks and half hour ticks).
     * @return the color of ticks.
     * @see #setHourTickColor(Color) setHourTickColor(Color).
     */
    public Color getHourTickColor()
    {
        return hourScale.getTickColor();
    }

    /**
     * Sets the color of ticks (hour ticks and half hour ticks).
     * @param color The color of ticks.
     */
    public void setHourTickColor(Color color)
    {
        hourScale.setTickColor(color);
    }

    /**
     * Returns the hour labels margin. The same margin is used between each
     * label.
     * @return the margin.
     */
    public int getHourTickMargin()
    {
        return hourScale.getTickMargin();
    }

    /**
     * Sets the hour labels margin. The same margin is used between each label.
     * @param margin The new margin.
     */
    public void setHourTickMargin(int margin)
    {
        hourScale.setTickMargin(margin);
    }

    /**
     * Returns the font of the header that displays the date.
     * @return the font of the header.
     */
    public Font getHeaderFont()
    {
        return dayLabel.getFont();
    }

    /**
     * Sets the font for the header that displays the date.
     * @param font The font to set for the header.
     */
    public void setHeaderFont(Font font)
    {
        dayLabel.setFont(font);
    }

    /**
     * Returns the color of the header that displays the date.
     * @return the color of the header.
     */
    public Color getHeaderForeground()
    {
        return dayLabel.getForeground();
    }

    /**
     * Sets the color for the header that displays the date.
     * @param color The color to set for the header.
     */
    public void setHeaderForeground(Color color)
    {
        dayLabel.setForeground(color);
    }


    /**
     * Returns the activity renderer used by the view.
     * @return the activity renderer used by the view.
     */
    public IlvActivityCalendarRenderer getActivityRenderer()
    {
        return hourlyPanel.getActivityRenderer();
    }

    /**
     * Sets the activity renderer used by the view.
     * @param renderer The renderer to use.
     */
    public void setActivityRenderer(IlvActivityCalendarRenderer renderer)
    {
        // One renderer is shared by the hourly and daily sheets; the getter reads it from the
        // hourly panel.
        hourlyPanel.setActivityRenderer(renderer);
        dailySheet.setActivityRenderer(renderer);
    }

    /**
     * Returns the holiday renderer used by the view.
     * @return the holiday renderer used by the view
     */
    public IlvActivityCalendarRenderer getHolidayRenderer()
    {
        return dailySheet.getHolidayRenderer();
    }

    /**
     * Sets the holiday renderer used by the view.
     * @param renderer The renderer to use.
     */
    public void setHolidayRenderer(IlvActivityCalendarRenderer renderer)
    {
        dailySheet.setHolidayRenderer(renderer);
    }

    /**
     * Returns the milestone renderer used by the view.
     * @return the milestone renderer used by the view
     */
    public IlvMilestoneCalendarRenderer getMilestoneRenderer()
    {
        return hourlyPanel.getMilestoneRenderer();
    }

    /**
     * Sets the milestone renderer used by the view.
     * @param renderer The renderer to use.
     */
    public void setMilestoneRenderer(IlvMilestoneCalendarRenderer renderer)
    {
        hourlyPanel.setMilestoneRenderer(renderer);
    }

    // ********************************************************************
    // HourlyActivityPanel
    // ********************************************************************
    
    private static class HourlyActivityPanel extends JComponent implements Scrollable
    {
        private IlvHourlyActivitySheet activitySheet;
        private IlvVerticalHourScale hourScale;

        public HourlyActivityPanel()
        {
            IlvLocaleUtil.initJComponentULocale(this);
            setLayout(new BorderLayout());
            activitySheet = new IlvHourlyActivitySheet();
            add(activitySheet, BorderLayout.CENTER);
            hourScale = new IlvVerticalHourScale();
            add(hourScale, BorderLayout.LINE_START);
            setComponentOrientation(getComponentOrientation());
        }

        public ULocale getULocale()
        {
            return IlvLocaleUtil.getComponentULocale(this);
        }


        /**
         * The 2-pixel black separator is always put on the side facing the hour scale: left in
         * left-to-right order, right in right-to-left order.
         */
        public void setComponentOrientation(ComponentOrientation o)
        {
            super.setComponentOrientation(o);
            int left, right;
            if (o.isLeftToRight()) {
                left = 2; right = 0;
            } else {
                left = 0; right = 2;
            }
            activitySheet.setBorder(BorderFactory.createMatteBorder(0, left, 0, right, Color.black));
        }
        
        public Calendar getCalendar()
        {
            return activitySheet.getCalendar();
        }

        public void setCalendar(Calendar calendar)
        {
            activitySheet.setCalendar(calendar);
        }

        public List getActivities()
        {
            return activitySheet.getActivities();
        }

        public void setActivities(List activities, IlvGanttModel ganttModel)
        {
            activitySheet.setActivities(activities, ganttModel);
        }

        public Dimension getPreferredScrollableViewportSize()
        {
            Dimension d1 = getPreferredSize();
            Dimension d2 = activitySheet.getPreferredScrollableViewportSize();
            // The width is the full panel width, including the scale; the height follows the
            // sheet's own viewport preference.
            return new Dimension(d1.width, d2.height);
        }

        public int getScrollableUnitIncrement(Rectangle visibleRect,
                                              int orientation,
                                              int direction)
        {
            return activitySheet.
                getScrollableUnitIncrement(visibleRect,
                                           orientation, direction);
        }

        public int getScrollableBlockIncrement(Rectangle visibleRect,
                                               int orientation,
                                               int direction)
        {
            return activitySheet.
                getScrollableBlockIncrement(visibleRect,
                                            orientation, direction);
        }

        /**
         * The panel follows the viewport width, so only vertical scrolling happens.
         */
        public boolean getScrollableTracksViewportWidth()
        {
            return true;
        }
        public boolean getScrollableTracksViewportHeight()
        {
            return false;
        }

        public IlvActivityCalendarRenderer getActivityRenderer()
        {
            return activitySheet.getActivityRenderer();
        }

        public void setActivityRenderer(IlvActivityCalendarRenderer rend) {
            activitySheet.setActivityRenderer(rend);
        }

        public IlvMilestoneCalendarRenderer getMilestoneRenderer()
        {
            return activitySheet.getMilestoneRenderer();
        }

        public void setMilestoneRenderer(IlvMilestoneCalendarRenderer rend) {
            activitySheet.setMilestoneRenderer(rend);
        }
    }

    // ********************************************************************
    // DailyActivitySheet
    // ********************************************************************
    
    private static class DailyActivitySheet extends JPanel
    {
        private Calendar calendar;
        private IlvTimeInterval interval;
        private IlvGanttModel ganttModel;
        private IlvGanttModel holidayModel;
        private List<IlvActivity> activities;
        private List<IlvActivity> holidays;
        private Set selectedActivities;

        private int activityHeight = 15;
        private int activitySpacing = 2;
        private IlvActivityCalendarRenderer activityRenderer;
        private IlvActivityCalendarRenderer holidayRenderer;

        DailyActivitySheet()
        {
            IlvLocaleUtil.initJComponentULocale(this);
            ULocale l = IlvLocaleUtil.getComponentULocale(this);
            this.activities = new ArrayList<IlvActivity>();
            this.holidays = new ArrayList<IlvActivity>();
            this.selectedActivities = new HashSet();
            
            setActivityRenderer(IlvDefaultActivityCalendarRenderer.a());
            setHolidayRenderer(IlvDefaultActivityCalendarRenderer.b());
            // This initial 100x25 size is replaced by updateLayout; only its width of 100 is kept
            // afterwards.
            setPreferredSize(new Dimension(100, 25));
            setCalendar(IlvCalendarFactory.createInstance(l));
            ToolTipManager.sharedInstance().registerComponent(this);
        }

        public Calendar getCalendar()
        {
            return (Calendar) calendar.clone();
        }

        /**
         * Sets the calendar
         */
        public void setCalendar(Calendar calendar)
        {
            // The calendar is cloned before flooring, so the caller's calendar is not changed.
            this.calendar = (Calendar) calendar.clone();
            IlvCalendarUtil.dayFloor(this.calendar);
            
            Calendar c = (Calendar) this.calendar.clone();
            c.add(Calendar.DAY_OF_YEAR, 1);
            interval =
                new IlvTimeInterval(this.calendar.getTime(),
                                     new Date(c.getTime().getTime() - 1));
            updateLayout();
        }

        public List getActivities()
        {
            return Collections.unmodifiableList(activities);
        }

        public void setActivities(List activities,
                                  IlvGanttModel ganttModel)
        {
            this.activities.clear();
            this.activities.addAll(activities);
            this.ganttModel = ganttModel;
            updateLayout();
        }

        public Collection getSelectedActivities()
        {
            return Collections.unmodifiableSet(selectedActivities);
        }

        public void setSelectedActivities(Collection selection)
        {
            selectedActivities.clear();
            selectedActivities.addAll(selection);
            repaint();
        }

        public List getHolidays()
        {
            return Collections.unmodifiableList(holidays);
        }

        public void setHolidays(List holidays,
                                  IlvGanttModel holidayModel)
        {
            this.holidays.clear();
            this.holidays.addAll(holidays);
            this.holidayModel = holidayModel;
            updateLayout();
        }

        public int getActivityRowCount()
        {
            return this.activities.size() + this.holidays.size();
        }

        public int getActivityHeight()
        {
            return activityHeight;
        }

        public void setActivityHeight(int value)
        {
            this.activityHeight = value;
            updateLayout();
        }

        public int getActivitySpacing()
        {
            return activitySpacing;
        }

        public void setActivitySpacing(int value)
        {
            this.activitySpacing = value;
            updateLayout();
        }

        /**
         * Rows start after one spacing gap. For example, with height 15 and spacing 2, y = 20 - 2
         * = 18 gives row 1 at offset 1. A point inside a spacing gap returns -1.
         */
        private int rowIndexAt(int y)
        {
            y -= (getInsets().top + activitySpacing);
            if (y < 0) {
                return -1;
            }
            int index = y / (activityHeight + activitySpacing);
            // An offset equal to activityHeight still counts as the row, matching a rectangle
            // drawn with that height.
            if (y % (activityHeight + activitySpacing) > activityHeight) {
                return -1;
            }
            return index;
        }

        public IlvActivity getActivity(Point point)
        {
            int x = point.x;
            int y = point.y;
            Insets insets = getInsets();
            if (x < insets.left ||
                y < insets.top ||
                x > getWidth() - insets.right ||
                y > getHeight() - insets.bottom) {
                return null;
            }
            int index = rowIndexAt(y);
            if (index < 0) {
                return null;
            } else {
                // Row indexes cover holidays first and then activities, the same order used by
                // paintActivities.
                if (this.holidays != null &&
                    index < this.holidays.size())
                {
                    return this.holidays.get(index);
                } else {
                    if (this.holidays != null) {
                        index -= this.holidays.size();
                    }
                    if (this.activities != null &&
                        index < this.activities.size())
                    {
                        return this.activities.get(index);
                    } else {
                        return null;
                    }
                }
            }
        }
            
        private void updateLayout()
        {
            Insets insets = getInsets();
            int count = getActivityRowCount();
            // The height is one leading gap plus one row-and-gap per item plus insets. For
            // example, 3 rows at height 15 with spacing 2 gives 2 + 3 * 17 = 53 before insets.
            int height = activitySpacing
                + count * (activityHeight + activitySpacing)
                + insets.top + insets.bottom;
            // Only the height is recalculated; the current preferred width is kept.
            setPreferredSize(new Dimension(getPreferredSize().width, height));
            revalidate();
            repaint();
        }
        
        public IlvActivityCalendarRenderer getActivityRenderer()
        {
            return activityRenderer;
        }
        public void setActivityRenderer(IlvActivityCalendarRenderer renderer)
        {
            this.activityRenderer = renderer;
            repaint();
        }

        public IlvActivityCalendarRenderer getHolidayRenderer()
        {
            return holidayRenderer;
        }
        public void setHolidayRenderer(IlvActivityCalendarRenderer renderer)
        {
            this.holidayRenderer = renderer;
            repaint();
        }

        /**
         * Draws the holidays, then the activities
         */
        private void paintActivities(Graphics g)
        {
            ComponentOrientation o = this.getComponentOrientation();
            Calendar calendar = getCalendar();
            Insets insets = getInsets();
            int x1 = insets.left;
            // The width is one pixel less so that a renderer's outline stays inside the component.
            int width = getWidth() - x1 - insets.right - 1;
            int y = insets.top + activitySpacing;
            IlvActivity activity;
            // Draw holidays
            Iterator it = this.holidays.iterator();
            while (it.hasNext()) {
                activity = (IlvActivity) it.next();
                int date1 = IlvCalendarViewUtil.a(activity, this.interval, calendar);
                int date2 = IlvCalendarViewUtil.b(activity, this.interval, calendar);
                Rectangle bounds =
                    new Rectangle(x1, y, width, activityHeight);
                // Holidays are always drawn as unselected, since mouse presses on holidays clear
                // the selection.
                getHolidayRenderer().draw(g, activity, false, bounds, o, date1, date2);
                y += activityHeight + activitySpacing;
            }
            // Draw activities
            Iterator it2 = this.activities.iterator();
            while (it2.hasNext()) {
                activity = (IlvActivity) it2.next();
                boolean selected =
                    this.selectedActivities.contains(activity);
                int date1 = IlvCalendarViewUtil.a(activity, this.interval, calendar);
                int date2 = IlvCalendarViewUtil.b(activity, this.interval, calendar);
                Rectangle bounds =
                    new Rectangle(x1, y, width, activityHeight);
                getActivityRenderer().draw(g, activity, selected, bounds, o, date1, date2);
                y += activityHeight + activitySpacing;
            }
        }

        public void paintComponent(Graphics g)
        {
            // The Graphics object is copied so the hint and color changes do not leak to other
            // painting. The copy is disposed in finally.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            try {
                if (isOpaque()) {
                    g2.setColor(getBackground());
                    g2.fillRect(0, 0, getWidth(), getHeight());
                }
                paintActivities(g2);
            } finally {
                g2.dispose();
            }
        }

        public String getToolTipText(MouseEvent e)
        {
            IlvActivity activity = getActivity(e.getPoint());
            if (activity != null) {
                Calendar calendar = getCalendar();
                if (this.holidays != null &&
                    this.holidays.contains(activity))
                {
                    // A holiday row implies it came from the holiday model. This holds only while
                    // the lists and models are refreshed together in updateActivities.
                    assert(this.holidayModel.contains(activity));
                    return getHolidayRenderer().
                        getToolTipText(activity, this.holidayModel, calendar, e);
                } else {
                    assert(this.activities != null &&
                           this.activities.contains(activity) &&
                           this.ganttModel.contains(activity));
                    return getActivityRenderer().
                        getToolTipText(activity, this.ganttModel, calendar, e);
                }
            }
            return super.getToolTipText(e);
        }
    }
    
    // ********************************************************************
    // DayLabel
    // ********************************************************************

    private static class DayLabel extends JLabel {
        private DateFormat dateFormat;
        private Date date;

        DayLabel() {
            IlvLocaleUtil.initJComponentULocale(this);
            ResourceBundle bundle =
                IlvResourceUtil.getBundle(
                    "ilog.views.gantt.swing.calendarview.resources.calendarview",
                    getLocale(),
                    getClass().getClassLoader());
            setFont(Font.decode(bundle.getString("DayView.Day.Font")));
            dateFormat = IlvDateFormatFactory.getDateInstance(DateFormat.MEDIUM, getULocale());
            // The label starts at today's date until the view sets its calendar.
            setDate2(new Date());
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        public ULocale getULocale()
        {
            return IlvLocaleUtil.getComponentULocale(this);
        }

        private void setDate2(Date date) {
            this.date = date;
            setText(dateFormat.format(date));
            repaint();
        }
            
        public void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            try {
                super.paintComponent(g2);
            } finally {
                g2.dispose();
            }
        }
    }

    // ********************************************************************
    // MouseHandler
    // ********************************************************************
    
    private class MouseHandler extends MouseInputAdapter
    {
        public MouseHandler()
        {
            super();
        }

        public void mousePressed(MouseEvent evt)
        {
            // The point is in view coordinates because ChildMouseAdapter converts child events
            // before redispatching them.
            IlvActivity activity = getActivity(evt.getPoint());
            if (activity == null) {
                deselectAllActivities();
            } else if (getHolidayModel() != null &&
                       getHolidayModel().contains(activity)) {
                deselectAllActivities();
            } else {
                // Shift only adds to the selection, Ctrl toggles the activity, and a plain press
                // replaces the whole selection.
                if (evt.isShiftDown()) {
                    setSelected(activity, true);
                } else if (evt.isControlDown()) {
                    setSelected(activity, !isSelected(activity));
                } else {
                    deselectAllActivities();
                    setSelected(activity, true);
                }
                
            }
        }
    }

    // ********************************************************************
    // GanttModelHandler
    // ********************************************************************

    private class GanttModelHandler
        implements ActivityListener, ActivityHierarchyListener
    {
        GanttModelHandler()
        {
            super();
        }
        
        /**
         * Every model change causes a full rebuild of both sheets, whatever the event.
         */
        public void activityChanged(ActivityEvent event)
        {
            updateActivities();
        }

        public void activitiesInserted(ActivitiesInsertedEvent event)
        {
            updateActivities();
        }

        public void activitiesRemoved(ActivitiesRemovedEvent event)
        {
            updateActivities();
        }

        public void activityMoved(ActivityMovedEvent event)
        {
            updateActivities();
        }
    }

    // ********************************************************************
    // CalendarHandler
    // ********************************************************************
    
    private class CalendarHandler implements CalendarModelListener {
        public void calendarChanged(CalendarModelEvent e) {
            // The model's calendar is cloned because updateCalendar floors in place and keeps the
            // object it receives.
            Calendar calendar = (Calendar) e.getNewCalendar().clone();
            updateCalendar(calendar);
        }
    }

    // ********************************************************************
    // ChildMouseAdapter
    // ********************************************************************

    private class ChildMouseAdapter extends MouseInputAdapter {
        public void mouseClicked(MouseEvent evt) {
            redispatch(evt);
        }
        public void mousePressed(MouseEvent evt) {
            redispatch(evt);
        }
        public void mouseReleased(MouseEvent evt) {
            redispatch(evt);
        }
        public void mouseDragged(MouseEvent evt) {
            redispatch(evt);
        }
        public void mouseMoved(MouseEvent evt) {
            redispatch(evt);
        }
        private void redispatch(MouseEvent evt) {
            MouseEvent converted = SwingUtilities.convertMouseEvent(evt.getComponent(), evt,
                                                                    IlvDayView.this);
            IlvDayView.this.dispatchEvent(converted);
        }
    }
}
