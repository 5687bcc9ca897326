// Stand-in for the Gantt core: the time area of a hierarchy chart; one Gantt row per displayed chart row, one graphic per activity (Gantt chart) or reservation (schedule chart). A plain Swing component.
package ilog.views.gantt.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvGrapher;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;
import ilog.views.gantt.graphic.renderer.IlvActivityRendererFactory;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IlvGanttSheet extends IlvManagerView {
    /** The grapher that holds the activity and constraint graphics of a sheet. */
    public static class Grapher extends IlvGrapher {
        public Grapher() { }
    }

    private final IlvHierarchyChart chart;
    private final IlvActivityGraphicLayer layer = new IlvActivityGraphicLayer(this);
    private final Map<Object, IlvGanttRow> rowsById = new LinkedHashMap<Object, IlvGanttRow>();
    private final List<IlvConstraintGraphic> constraintGraphics = new ArrayList<IlvConstraintGraphic>();
    private final List<IlvTimeIndicator> timeIndicators = new ArrayList<IlvTimeIndicator>();
    private IlvActivityLayout activityLayout = new IlvActivitySimpleLayout();
    private IlvActivityRendererFactory rendererFactory;
    private IlvConstraintGraphicFactory constraintGraphicFactory;
    private Object verticalGrid;
    private boolean popupMenusEnabled;
    private boolean toolTipsEnabled = true;
    private int redrawSessions;
    private final IlvTimeConverter timeConverter = new IlvTimeConverter() {
        public double getUnits(Date time) {
            double width = getWidth() > 0 ? getWidth() : 1000;
            return (time.getTime() - chart.getVisibleTime().getTime()) * width / chart.getVisibleDuration().getMillis();
        }

        public Date getTime(double units) {
            double width = getWidth() > 0 ? getWidth() : 1000;
            return new Date(chart.getVisibleTime().getTime() + Math.round(units * chart.getVisibleDuration().getMillis() / width));
        }
    };

    public IlvGanttSheet(IlvHierarchyChart chart) {
        super(new Grapher());
        this.chart = chart;
    }

    public IlvHierarchyChart getGanttChart() { return chart; }

    @Override public Grapher getManager() { return (Grapher) super.getManager(); }

    public IlvGanttModel getGanttModel() { return chart.getGanttModel(); }

    public IlvTimeConverter getTimeConverter() { return timeConverter; }

    public IlvTimeInterval getVisibleInterval() { return chart.getVisibleInterval(); }

    public Date getTime(int x) { return timeConverter.getTime(x); }

    /** Rebuilds the rows and graphics from the chart's displayed rows. */
    public void modelChanged() {
        layer.clear();
        rowsById.clear();
        constraintGraphics.clear();
        IlvGanttModel model = chart.getGanttModel();
        if (model == null) {
            return;
        }
        for (IlvHierarchyNode node : chart.getDisplayedRows()) {
            IlvGanttRow row = new IlvGanttRow(node);
            row.setHeight(chart.getRowHeight(node));
            layer.addRow(row);
            rowsById.put(node, row);
            if (node instanceof IlvActivity) {
                IlvActivity activity = (IlvActivity) node;
                row.addActivityGraphic(new IlvActivityGraphic(this, activity, renderer(activity)));
            } else if (node instanceof IlvResource) {
                for (Iterator<IlvReservation> it = model.reservationIterator((IlvResource) node); it.hasNext(); ) {
                    IlvReservation r = it.next();
                    row.addActivityGraphic(new IlvReservationGraphic(this, r, renderer(r.getActivity())));
                }
            }
        }
        for (Iterator<IlvConstraint> it = model.constraintIterator(); it.hasNext(); ) {
            IlvConstraint c = it.next();
            IlvActivityGraphic from = getActivityGraphic(c.getFromActivity());
            IlvActivityGraphic to = getActivityGraphic(c.getToActivity());
            if (from != null && to != null) {
                constraintGraphics.add(new IlvConstraintGraphic(c, from, to));
            }
        }
        repaint();
    }

    /** Draws the activity graphics of the visible rows with their renderers, through the sheet's transformer. */
    @Override protected void paintComponent(java.awt.Graphics g) {
        super.paintComponent(g);
        validateRows();
        layer.validateRow(null);
        ilog.views.IlvTransformer t = getTransformer();
        for (IlvGanttRow row : rowsById.values()) {
            if (row.isVisible()) {
                for (IlvActivityGraphic ag : row.getActivityGraphics()) {
                    ag.draw(g, t);
                }
            }
        }
    }

    private IlvActivityRenderer renderer(IlvActivity activity) {
        return rendererFactory == null ? null : rendererFactory.createActivityRenderer(activity);
    }

    public IlvGanttRow getGanttRowByIdentifier(Object identifier) { return rowsById.get(identifier); }

    public IlvActivityGraphic getActivityGraphic(IlvActivity activity) {
        for (IlvGanttRow row : rowsById.values()) {
            IlvActivityGraphic g = row.getActivityGraphic(activity);
            if (g != null) {
                return g;
            }
        }
        return null;
    }

    public List<IlvActivityGraphic> getActivityGraphics() {
        List<IlvActivityGraphic> all = new ArrayList<IlvActivityGraphic>();
        for (IlvGanttRow row : rowsById.values()) {
            for (IlvActivityGraphic g : row.getActivityGraphics()) {
                all.add(g);
            }
        }
        return all;
    }

    /** Lays out the rows whose layout is not valid (as drawing does). */
    void validateRows() {
        for (IlvGanttRow row : rowsById.values()) {
            row.validateLayout();
        }
    }

    /** The topmost activity graphic at a point of the sheet, or null. */
    public IlvGraphic getGraphic(Point2D point) {
        validateRows();
        IlvPoint p = new IlvPoint((float) point.getX(), (float) point.getY());
        for (IlvGanttRow row : rowsById.values()) {
            IlvActivityGraphic g = row.getActivityGraphic(p, p, null);
            if (g != null) {
                return g;
            }
        }
        return null;
    }

    public Iterator<IlvConstraintGraphic> constraintGraphicsIterator() { return new ArrayList<IlvConstraintGraphic>(constraintGraphics).iterator(); }

    public Iterator<IlvTimeIndicator> timeIndicatorsIterator() { return new ArrayList<IlvTimeIndicator>(timeIndicators).iterator(); }

    public void addTimeIndicator(IlvTimeIndicator indicator) { timeIndicators.add(indicator); }

    public void removeTimeIndicator(IlvTimeIndicator indicator) { timeIndicators.remove(indicator); }

    public IlvActivityLayout getActivityLayout() { return activityLayout; }

    public void setActivityLayout(IlvActivityLayout layout) {
        activityLayout = layout;
        for (IlvGanttRow row : rowsById.values()) {
            row.resetLayout();
        }
    }

    public IlvActivityRendererFactory getActivityRendererFactory() { return rendererFactory; }

    public void setActivityRendererFactory(IlvActivityRendererFactory factory) {
        rendererFactory = factory;
        modelChanged();
    }

    public IlvConstraintGraphicFactory getConstraintGraphicFactory() { return constraintGraphicFactory; }

    /**
     * The factory is only stored in this stub: modelChanged builds each IlvConstraintGraphic
     * directly and never calls it, whereas the library's sheet creates its constraint graphics
     * through the constraint graphic factory.
     */
    public void setConstraintGraphicFactory(IlvConstraintGraphicFactory factory) { constraintGraphicFactory = factory; }

    public void setExpandableGanttConfigurationImpl(Object configuration) { }

    /** The activity graphics meeting a rectangle of the sheet. */
    public List<IlvGraphic> getGraphicsIntersects(java.awt.Rectangle rect) {
        validateRows();
        List<IlvGraphic> found = new ArrayList<IlvGraphic>();
        IlvRect r = new IlvRect(rect.x, rect.y, rect.width, rect.height);
        for (IlvActivityGraphic g : getActivityGraphics()) {
            if (r.intersects(g.boundingBox(null))) {
                found.add(g);
            }
        }
        return found;
    }

    public void setInteractor(ilog.views.IlvManagerViewInteractor interactor) { this.interactor = interactor; }

    /**
     * In this stub, pushing only replaces the current interactor. In the library's manager view,
     * pushInteractor stacks it so that popInteractor can bring back the previous one.
     */
    public void pushInteractor(ilog.views.IlvManagerViewInteractor interactor) { this.interactor = interactor; }

    public Object getVerticalGrid() { return verticalGrid; }

    public void setVerticalGrid(Object grid) { verticalGrid = grid; }

    public boolean isPopupMenusEnabled() { return popupMenusEnabled; }

    public void setPopupMenusEnabled(boolean enabled) { popupMenusEnabled = enabled; }

    public boolean isToolTipsEnabled() { return toolTipsEnabled; }

    public void setToolTipsEnabled(boolean enabled) { toolTipsEnabled = enabled; }

    public void beginRedrawSession() { redrawSessions++; }

    public void endRedrawSession() {
        if (redrawSessions > 0 && --redrawSessions == 0) {
            repaint();
        }
    }

    public IlvRect getRowBounds(Object identifier) {
        IlvGanttRow row = rowsById.get(identifier);
        return row == null ? null : new IlvRect(0f, row.getTop(), getWidth(), row.getHeight());
    }

    private Object horizontalGrid;
    private final List<ilog.views.event.InteractorListener> interactorListeners = new ArrayList<ilog.views.event.InteractorListener>();
    private ilog.views.IlvManagerViewInteractor interactor = new ilog.views.interactor.IlvSelectInteractor();

    public Object getHorizontalGrid() { return horizontalGrid; }

    public void setHorizontalGrid(Object grid) { horizontalGrid = grid; }

    public void beginRedrawSession(boolean erase) { beginRedrawSession(); }

    public ilog.views.IlvManagerViewInteractor getInteractor() { return interactor; }

    /**
     * Listeners are only collected in this stub and are never notified. In the library, the view
     * sends an interactor-changed event to them whenever its interactor changes.
     */
    public void addInteractorListener(ilog.views.event.InteractorListener l) { interactorListeners.add(l); }

    public void addTimeScrollListener(ilog.views.gantt.event.TimeScrollListener l) { chart.addTimeScrollListener(l); }

    public void removeTimeScrollListener(ilog.views.gantt.event.TimeScrollListener l) { chart.removeTimeScrollListener(l); }
}
