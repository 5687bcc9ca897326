// Stand-in for the Gantt core: a plain Swing component pairing a table of rows (model nodes, expandable) with a Gantt sheet over a visible time window.
package ilog.views.gantt;

import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.ChartDividerListener;
import ilog.views.gantt.event.ResourceHierarchyListener;
import ilog.views.gantt.event.ResourceMovedEvent;
import ilog.views.gantt.event.ResourcesInsertedEvent;
import ilog.views.gantt.event.ResourcesRemovedEvent;
import ilog.views.gantt.event.SelectionEvent;
import ilog.views.gantt.event.SelectionListener;
import ilog.views.gantt.event.VerticalScrollListener;
import ilog.views.gantt.graphic.IlvActivityLayout;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.renderer.IlvActivityRendererFactory;
import ilog.views.gantt.graphic.IlvConstraintGraphicFactory;
import ilog.views.gantt.scale.IlvTimeScale;
import ilog.views.gantt.swing.IlvJTable;
import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

public abstract class IlvHierarchyChart extends JComponent implements IlvTimeScrollable, IlvVerticalScrollable {
    private IlvGanttModel model;
    private final IlvJTable table;
    private final IlvGanttSheet ganttSheet;
    private final IlvTimeScale timeScale;
    private final JScrollBar timeScrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
    private final JSplitPane splitPane;
    private final Set<IlvHierarchyNode> collapsed = new HashSet<IlvHierarchyNode>();
    private final Set<IlvHierarchyNode> selectedRows = new LinkedHashSet<IlvHierarchyNode>();
    private final List<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();
    private final List<VerticalScrollListener> verticalScrollListeners = new ArrayList<VerticalScrollListener>();
    private final List<TreeExpansionListener> expansionListeners = new ArrayList<TreeExpansionListener>();
    private final List<ChartDividerListener> dividerListeners = new ArrayList<ChartDividerListener>();
    private final List<ilog.views.gantt.event.TimeScrollListener> timeScrollListeners = new ArrayList<ilog.views.gantt.event.TimeScrollListener>();
    private int rowHeight = 22;
    private final java.util.Map<IlvHierarchyNode, Integer> rowHeights = new java.util.HashMap<IlvHierarchyNode, Integer>();
    private Date visibleTime = new Date(0L);
    private IlvDuration visibleDuration = IlvDuration.ONE_WEEK;
    private Date minVisibleTime;
    private Date maxVisibleTime;
    private boolean horizontalScrollBarVisible = true;
    private int verticalScrollBarPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
    private int verticalPosition;
    private int visibleIntervalAnimationSteps;
    private boolean displayingConstraints;
    private java.net.URL project;
    private boolean rowsPending;
    /** Inserted or removed reservations and constraints change the graphics of the sheet. */
    private final ilog.views.gantt.event.ReservationListener reservationListener = e -> {
        if (e instanceof ilog.views.gantt.event.ReservationInsertedEvent || e instanceof ilog.views.gantt.event.ReservationRemovedEvent) {
            modelTreeChanged();
        }
    };
    private final ilog.views.gantt.event.ConstraintListener constraintListener = e -> {
        if (e instanceof ilog.views.gantt.event.ConstraintInsertedEvent || e instanceof ilog.views.gantt.event.ConstraintRemovedEvent) {
            modelTreeChanged();
        }
    };
    /** At the end of an adjusting or batching section of the model, the rows changed meanwhile are rebuilt once. */
    private final ilog.views.gantt.event.GanttModelPropertyListener sectionListener = e -> {
        if (rowsPending && model != null && !model.isAdjusting() && !model.isBatching()) {
            rowsChanged();
        }
    };
    private final ActivityHierarchyListener activityTreeListener = new ActivityHierarchyListener() {
        public void activitiesInserted(ActivitiesInsertedEvent e) { modelTreeChanged(); }
        public void activitiesRemoved(ActivitiesRemovedEvent e) { modelTreeChanged(); }
        public void activityMoved(ActivityMovedEvent e) { modelTreeChanged(); }
    };
    private final ResourceHierarchyListener resourceTreeListener = new ResourceHierarchyListener() {
        public void resourcesInserted(ResourcesInsertedEvent e) { modelTreeChanged(); }
        public void resourcesRemoved(ResourcesRemovedEvent e) { modelTreeChanged(); }
        public void resourceMoved(ResourceMovedEvent e) { modelTreeChanged(); }
    };

    protected IlvHierarchyChart() {
        setLayout(new BorderLayout());
        table = new IlvJTable(this);
        ganttSheet = new IlvGanttSheet(this);
        timeScale = new ilog.views.gantt.scale.IlvGanttTimeScale(); // with its year..hour rows
        // the table's header is as high as the time scale beside it, so the rows of both sides line up
        table.setTableHeader(new javax.swing.table.JTableHeader(table.getColumnModel()) {
            @Override public java.awt.Dimension getPreferredSize() {
                java.awt.Dimension d = super.getPreferredSize();
                d.height = timeScale.getPreferredSize().height;
                return d;
            }
        });
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new IlvJScrollPane(table), new IlvJScrollGanttSheet(this, timeScale, ganttSheet));
        add(splitPane, BorderLayout.CENTER);
        add(timeScrollBar, BorderLayout.SOUTH);
    }

    /** The root row of the chart's rows in the given model (root activity or root resource). */
    protected abstract IlvHierarchyNode getRootRow(IlvGanttModel model);

    public IlvGanttModel getGanttModel() { return model; }

    public void setGanttModel(IlvGanttModel newModel) {
        if (model != null) {
            model.removeActivityHierarchyListener(activityTreeListener);
            model.removeResourceHierarchyListener(resourceTreeListener);
            model.removeReservationListener(reservationListener);
            model.removeConstraintListener(constraintListener);
            model.removeGanttModelPropertyListener(sectionListener);
        }
        model = newModel;
        collapsed.clear();
        selectedRows.clear();
        if (model != null) {
            model.addActivityHierarchyListener(activityTreeListener);
            model.addResourceHierarchyListener(resourceTreeListener);
            model.addReservationListener(reservationListener);
            model.addConstraintListener(constraintListener);
            model.addGanttModelPropertyListener(sectionListener);
        }
        rowsChanged();
    }

    /** A change of the model's trees: the rows are rebuilt now, or at the end of the model's adjusting/batching section. */
    private void modelTreeChanged() {
        if (model != null && (model.isAdjusting() || model.isBatching())) {
            rowsPending = true;
        } else {
            rowsChanged();
        }
    }

    protected void rowsChanged() {
        rowsPending = false;
        table.rowsChanged();
        ganttSheet.modelChanged();
    }

    public java.net.URL getProject() { return project; }

    /** Remembers the project file of the chart (its content is not read by this stand-in). */
    public void setProject(java.net.URL project) throws ilog.views.util.styling.IlvStylingException { this.project = project; }

    public IlvJTable getTable() { return table; }

    public IlvGanttSheet getGanttSheet() { return ganttSheet; }

    public IlvTimeScale getTimeScale() { return timeScale; }

    public JScrollBar getTimeScrollBar() { return timeScrollBar; }

    public void setGanttSheetVisible(boolean visible) { ganttSheet.setVisible(visible); }

    public void setGanttSheetToolTipsEnabled(boolean enabled) { ganttSheet.setToolTipsEnabled(enabled); }

    // ---- rows

    public IlvHierarchyNode getRootRow() { return model == null ? null : getRootRow(model); }

    /** The rows shown: the preorder walk from the root that does not enter collapsed rows. */
    public List<IlvHierarchyNode> getDisplayedRows() {
        List<IlvHierarchyNode> rows = new ArrayList<IlvHierarchyNode>();
        IlvHierarchyNode root = getRootRow();
        if (root != null) {
            collect(root, rows);
        }
        return rows;
    }

    private void collect(IlvHierarchyNode node, List<IlvHierarchyNode> rows) {
        rows.add(node);
        if (collapsed.contains(node)) {
            return;
        }
        int n = model.getChildCount(node);
        for (int i = 0; i < n; i++) {
            collect(model.getChild(node, i), rows);
        }
    }

    public Iterator<IlvHierarchyNode> visibleRowsIterator() { return getDisplayedRows().iterator(); }

    public int getVisibleRowCount() { return getDisplayedRows().size(); }

    public boolean isRowVisible(IlvHierarchyNode row) { return getDisplayedRows().contains(row); }

    public boolean isRowDisplayed(IlvHierarchyNode row) { return isRowVisible(row); }

    public boolean isRowExpanded(IlvHierarchyNode row) {
        return model != null && model.getChildCount(row) > 0 && !collapsed.contains(row) && isRowVisible(row);
    }

    public void expandRow(IlvHierarchyNode row) {
        if (collapsed.remove(row)) {
            rowsChanged();
            fireExpansion(row, true);
        }
    }

    public void collapseRow(IlvHierarchyNode row) {
        if (model != null && model.getChildCount(row) > 0 && collapsed.add(row)) {
            for (IlvHierarchyNode n : new ArrayList<IlvHierarchyNode>(selectedRows)) {
                if (!isRowVisible(n)) {
                    selectedRows.remove(n);
                }
            }
            rowsChanged();
            fireExpansion(row, false);
        }
    }

    public void expandAllRows() {
        collapsed.clear();
        rowsChanged();
    }

    /** Expands the row and every row below it. */
    public void expandAllRows(IlvHierarchyNode row) {
        expandBelow(row);
        rowsChanged();
    }

    private void expandBelow(IlvHierarchyNode row) {
        collapsed.remove(row);
        int n = model == null ? 0 : model.getChildCount(row);
        for (int i = 0; i < n; i++) {
            expandBelow(model.getChild(row, i));
        }
    }

    public void makeRowVisible(IlvHierarchyNode row) {
        for (IlvHierarchyNode p = model.getParent(row); p != null; p = model.getParent(p)) {
            collapsed.remove(p);
        }
        rowsChanged();
    }

    public void makeRowDisplayed(IlvHierarchyNode row) { makeRowVisible(row); }

    public int getRowHeight() { return rowHeight; }

    public void setRowHeight(int height) {
        rowHeight = height;
        rowHeights.clear();
        rowsChanged();
    }

    public int getRowHeight(IlvHierarchyNode row) {
        Integer h = rowHeights.get(row);
        return h == null ? rowHeight : h;
    }

    public void setRowHeight(IlvHierarchyNode row, int height) {
        rowHeights.put(row, height);
        rowsChanged();
    }

    /** The bounds of a displayed row in the coordinates of the rows area, or null when not displayed. */
    public Rectangle getVisibleRowBounds(IlvHierarchyNode row) {
        int y = 0;
        for (IlvHierarchyNode n : getDisplayedRows()) {
            int h = getRowHeight(n);
            if (n == row) {
                return new Rectangle(0, y, Math.max(table.getWidth(), ganttSheet.getWidth()), h);
            }
            y += h;
        }
        return null;
    }

    /** The displayed row at a vertical position of the rows area, or null. */
    public IlvHierarchyNode getVisibleRowAtPosition(int y) {
        int top = 0;
        for (IlvHierarchyNode n : getDisplayedRows()) {
            int h = getRowHeight(n);
            if (y >= top && y < top + h) {
                return n;
            }
            top += h;
        }
        return null;
    }

    public IlvHierarchyNode getDisplayedRowAtPosition(int y) { return getVisibleRowAtPosition(y); }

    // ---- selection

    public void selectRow(IlvHierarchyNode row, boolean select) {
        boolean changed = select ? selectedRows.add(row) : selectedRows.remove(row);
        if (changed) {
            table.rowSelectionChanged(row, select); // the table's row selection follows
            fireSelection(row, select);
        }
    }

    public void select(Object object, boolean select) {
        if (object instanceof IlvHierarchyNode) {
            selectRow((IlvHierarchyNode) object, select);
        }
    }

    public void deSelectAllRows() {
        for (IlvHierarchyNode n : new ArrayList<IlvHierarchyNode>(selectedRows)) {
            selectRow(n, false);
        }
    }

    public void deSelectAll() { deSelectAllRows(); }

    public boolean isRowSelected(IlvHierarchyNode row) { return selectedRows.contains(row); }

    public IlvHierarchyNode[] getSelectedRows() { return selectedRows.toArray(new IlvHierarchyNode[0]); }

    public void addSelectionListener(SelectionListener l) { selectionListeners.add(l); }

    public void removeSelectionListener(SelectionListener l) { selectionListeners.remove(l); }

    protected void fireSelection(Object object, boolean selected) {
        SelectionEvent e = new SelectionEvent(this, object, selected);
        for (SelectionListener l : new ArrayList<SelectionListener>(selectionListeners)) {
            l.selectionChanged(e);
        }
    }

    // ---- time window

    public Date getVisibleTime() { return visibleTime; }

    public void setVisibleTime(Date time) {
        visibleTime = time;
        ganttSheet.repaint();
        ilog.views.gantt.event.VisibleTimeChangedEvent e = new ilog.views.gantt.event.VisibleTimeChangedEvent(this);
        for (ilog.views.gantt.event.TimeScrollListener l : new ArrayList<ilog.views.gantt.event.TimeScrollListener>(timeScrollListeners)) {
            l.visibleTimeChanged(e);
        }
    }

    public void addTimeScrollListener(ilog.views.gantt.event.TimeScrollListener l) { timeScrollListeners.add(l); }

    public void removeTimeScrollListener(ilog.views.gantt.event.TimeScrollListener l) { timeScrollListeners.remove(l); }

    public IlvDuration getVisibleDuration() { return visibleDuration; }

    public void setVisibleDuration(IlvDuration duration) {
        visibleDuration = duration;
        ganttSheet.repaint();
        ilog.views.gantt.event.VisibleDurationChangedEvent e = new ilog.views.gantt.event.VisibleDurationChangedEvent(this);
        for (ilog.views.gantt.event.TimeScrollListener l : new ArrayList<ilog.views.gantt.event.TimeScrollListener>(timeScrollListeners)) {
            l.visibleDurationChanged(e);
        }
    }

    public IlvTimeInterval getVisibleInterval() { return new IlvTimeInterval(visibleTime, visibleDuration); }

    public void setVisibleInterval(Date time, IlvDuration duration) {
        setVisibleDuration(duration);
        setVisibleTime(time);
    }

    public Date getMinVisibleTime() { return minVisibleTime; }

    /** A visible time before the new minimum moves up to it. */
    public void setMinVisibleTime(Date time) {
        minVisibleTime = time;
        if (time != null && visibleTime.before(time)) {
            setVisibleTime(time);
        }
    }

    public Date getMaxVisibleTime() { return maxVisibleTime; }

    /** A visible window ending after the new maximum shrinks to end there. */
    public void setMaxVisibleTime(Date time) {
        maxVisibleTime = time;
        if (time != null && time.after(visibleTime) && visibleTime.getTime() + visibleDuration.getMillis() > time.getTime()) {
            setVisibleDuration(new IlvDuration(time.getTime() - visibleTime.getTime()));
        }
    }

    /**
     * This stub only stores the step count, so a new visible window takes effect at once, whereas
     * the Gantt library animates changes of the visible interval over that many steps.
     */
    public void setVisibleIntervalAnimationSteps(int steps) { visibleIntervalAnimationSteps = steps; }

    public int getVisibleIntervalAnimationSteps() { return visibleIntervalAnimationSteps; }

    // ---- scroll bars, divider

    public boolean isHorizontalScrollBarVisible() { return horizontalScrollBarVisible; }

    public void setHorizontalScrollBarVisible(boolean visible) {
        horizontalScrollBarVisible = visible;
        timeScrollBar.setVisible(visible);
    }

    public int getVerticalScrollBarPolicy() { return verticalScrollBarPolicy; }

    /**
     * This stub only stores the policy and never hands it to a scroll pane, whereas the Gantt
     * library applies it to the chart's vertical scroll bar.
     */
    public void setVerticalScrollBarPolicy(int policy) { verticalScrollBarPolicy = policy; }

    public int getVerticalPosition() { return verticalPosition; }

    public void setVerticalPosition(int position) {
        if (verticalPosition == position) {
            return;
        }
        verticalPosition = position;
        ilog.views.gantt.event.VerticalScrollEvent e = new ilog.views.gantt.event.VerticalScrollEvent(this, position);
        for (VerticalScrollListener l : new ArrayList<VerticalScrollListener>(verticalScrollListeners)) {
            l.verticalPositionChanged(e);
        }
    }

    public int getDividerLocation() { return splitPane.getDividerLocation(); }

    public void setDividerLocation(int location) {
        splitPane.setDividerLocation(location);
        ilog.views.gantt.event.ChartDividerEvent e = new ilog.views.gantt.event.ChartDividerEvent(this, location);
        for (ChartDividerListener l : new ArrayList<ChartDividerListener>(dividerListeners)) {
            l.chartDividerLocationChanged(e);
        }
    }

    public void addVerticalScrollListener(VerticalScrollListener l) { verticalScrollListeners.add(l); }

    public void removeVerticalScrollListener(VerticalScrollListener l) { verticalScrollListeners.remove(l); }

    public void addVerticalExpansionListener(TreeExpansionListener l) { expansionListeners.add(l); }

    public void removeVerticalExpansionListener(TreeExpansionListener l) { expansionListeners.remove(l); }

    private void fireExpansion(IlvHierarchyNode row, boolean expanded) {
        TreeExpansionEvent e = new TreeExpansionEvent(this, new TreePath(row));
        for (TreeExpansionListener l : new ArrayList<TreeExpansionListener>(expansionListeners)) {
            if (expanded) {
                l.treeExpanded(e);
            } else {
                l.treeCollapsed(e);
            }
        }
    }

    public void addChartDividerListener(ChartDividerListener l) { dividerListeners.add(l); }

    public void removeChartDividerListener(ChartDividerListener l) { dividerListeners.remove(l); }

    // ---- sheet settings forwarded to the sheet

    public IlvActivityLayout getActivityLayout() { return ganttSheet.getActivityLayout(); }

    public void setActivityLayout(IlvActivityLayout layout) { ganttSheet.setActivityLayout(layout); }

    public IlvActivityRendererFactory getActivityRendererFactory() { return ganttSheet.getActivityRendererFactory(); }

    public void setActivityRendererFactory(IlvActivityRendererFactory factory) { ganttSheet.setActivityRendererFactory(factory); }

    public void setConstraintGraphicFactory(IlvConstraintGraphicFactory factory) { ganttSheet.setConstraintGraphicFactory(factory); }

    private IlvActivityFactory activityFactory;
    private IlvResourceFactory resourceFactory;
    private IlvConstraintFactory constraintFactory;
    private IlvReservationFactory reservationFactory;

    public IlvActivityFactory getActivityFactory() { return activityFactory; }

    public void setActivityFactory(IlvActivityFactory factory) { activityFactory = factory; }

    public IlvResourceFactory getResourceFactory() { return resourceFactory; }

    public void setResourceFactory(IlvResourceFactory factory) { resourceFactory = factory; }

    public IlvConstraintFactory getConstraintFactory() { return constraintFactory; }

    public void setConstraintFactory(IlvConstraintFactory factory) { constraintFactory = factory; }

    public IlvReservationFactory getReservationFactory() { return reservationFactory; }

    public void setReservationFactory(IlvReservationFactory factory) { reservationFactory = factory; }

    public boolean isDisplayingConstraints() { return displayingConstraints; }

    /**
     * This stub only stores the flag, whereas in the Gantt library it shows or hides the
     * constraint links in the sheet.
     */
    public void setDisplayingConstraints(boolean displaying) { displayingConstraints = displaying; }

}
