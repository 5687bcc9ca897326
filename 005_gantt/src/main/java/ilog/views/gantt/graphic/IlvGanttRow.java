package ilog.views.gantt.graphic;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.internal.IlvBoundingBoxCache;
import ilog.views.util.collections.IlvCollections;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.logging.Logger;

/**
 * A single horizontal row of activity graphics in a Gantt sheet. It keeps the graphics in drawing
 * order, runs their layout and caches the row's horizontal bounds per transformer; the vertical
 * extent comes from top and height.
 */
public class IlvGanttRow {
    private static final String className =
            IlvGanttRow.class.getName();

    // The cached bounding boxes.
    private IlvBoundingBoxCache boundingBoxCache;
    // The row's top.
    private float top = 0;
    // The row's height.
    private float height = 20;
    // A rectangle used internally to reduce garbage creation.
    private transient IlvRect scratchRect = new IlvRect();

    /**
     * False until validateLayout runs; while false, graphics added one at a time are not laid out
     * on their own.
     */
    private boolean layoutValid = false;
    private IlvTimeConverter timeConverter;

    /**
     * Drawing order: later entries are drawn above earlier ones, and hit testing walks the list in
     * reverse.
     */
    private GraphicsList graphics = new GraphicsList(1);

    // The activity layout objects.
    private IlvActivityLayout activityLayout;

    // The activity graphic layer this row belongs to.
    private IlvActivityGraphicLayer activityGraphicLayer;

    private boolean visible = true;

    private Object identifier;

    /**
     * Creates a new row with defined time converter and identifier.
     *
     * @param identifier A identifier implementing the {@code equals} and {@code hashCode} methods.
     * @param converter  The time converter.
     */
    IlvGanttRow(Object identifier, IlvTimeConverter converter) {
        this.identifier = identifier;
        this.boundingBoxCache = new IlvBoundingBoxCache(5);
        // Goes through the setter so the new row starts with an invalid bounding-box cache.
        this.setTimeConverter(converter);
    }

    IlvGanttRow(Object identifier) {
        this(identifier, null);
    }

    /**
     * Retrieves the identifier used to create this row.
     *
     * @return This row's identifier.
     * @see #IlvGanttRow(Object, IlvTimeConverter)
     */
    public Object getIdentifier() {
        return identifier;
    }

    IlvActivityGraphicLayer getActivityGraphicLayer() {
        return activityGraphicLayer;
    }

    void setActivityGraphicLayer(
            IlvActivityGraphicLayer activityGraphicLayer) {
        this.activityGraphicLayer = activityGraphicLayer;
    }

    /**
     * Returns the grapher of the layer this row belongs to.
     *
     * @return The grapher.
     */
    IlvGanttSheet.Grapher getGrapher() {
        return activityGraphicLayer == null ? null : activityGraphicLayer.getGrapher();
    }

    /**
     * Returns the time converter associated with this object.
     *
     * @return The time converter.
     */
    public IlvTimeConverter getTimeConverter() {
        // A row without a converter of its own borrows the one from its layer.
        if (timeConverter == null && activityGraphicLayer != null) {
            return activityGraphicLayer.getTimeConverter();
        }
        return timeConverter;
    }

    /**
     * Sets the time converter for this row.
     *
     * @param timeConverter The time converter used by this row.
     */
    void setTimeConverter(IlvTimeConverter timeConverter) {
        this.timeConverter = timeConverter;
        invalidate();
    }

    //--------------
    // Graphics
    //--------------

    /**
     * Returns the number of {@code IlvActivityGraphic} objects
     * contained in this row.
     *
     * @return The number of {@code IlvActivityGraphic} objects
     * contained in this row
     */
    public int getActivityGraphicCount() {
        return graphics.size();
    }

    boolean isEmpty2() {
        return graphics.isEmpty();
    }

    /**
     * Returns the {@code IlvActivityGraphic} object at the
     * specified index.
     *
     * @param index The index.
     * @return The graphic object
     */
    public IlvActivityGraphic getActivityGraphic(int index) {
        // An out-of-range index gives null instead of an exception.
        return index >= 0 && index < graphics.size() ? graphics.get(index) : null;
    }

    /**
     * Returns the array of {@code IlvActivityGraphic} objects
     * contained in this row.
     *
     * @return The array of {@code IlvActivityGraphic} objects
     * contained in this row
     */
    public IlvActivityGraphic[] getActivityGraphics() {
        IlvActivityGraphic[] array = new IlvActivityGraphic[graphics.size()];
        graphics.toArray(array);
        return array;
    }

    /**
     * Sets the array of {@code IlvActivityGraphic} objects
     * contained in this row.
     *
     * @param array The array of {@code IlvActivityGraphic} objects
     *              contained in this row
     */
    private void setActivityGraphics(IlvActivityGraphic[] array) {
        // The array must come from getActivityGraphics on this same list; only the order of the
        // graphics may differ, not their number.
        if (array.length != graphics.size()) {
            throw new IllegalArgumentException();
        }
        for (int i = 0; i < array.length; i++) {
            graphics.set(i, array[i]);
        }
    }

    /**
     * Returns the first {@code IlvActivityGraphic} of this row
     * bound to the specified activity instance.
     *
     * @param activity The activity.
     * @return The graphic.
     */
    public IlvActivityGraphic getActivityGraphic(IlvActivity activity) {
        // With several graphics for one activity, this is the first one added.
        return graphics.get(activity);
    }

    /**
     * Returns the graphic that contains the specified point in the
     * coordinates of this row.   The returned graphic is the one drawn
     * above the others.
     *
     * @param p1        The first point.
     * @param p2        The second point.
     * @param transform The transform to use.
     * @return The graphic that contains the point or {@code null} if no
     * graphic contains the point.
     */
    public IlvActivityGraphic getActivityGraphic(IlvPoint p1,
                                                 IlvPoint p2,
                                                 IlvTransformer transform) {
        // Points outside the row are rejected first so its graphics are not tested one by one.
        if (!contains(p1, p2, transform)) {
            return null;
        }
        // Starts after the last element so previous() begins with the topmost graphic.
        ListIterator it = graphics.listIterator(graphics.size());

        // Scan from the topmost graphic down.
        while (it.hasPrevious()) {
            IlvActivityGraphic graphic = (IlvActivityGraphic) it.previous();
            if (graphic.contains(p1, p2, transform)) {
                return graphic;
            }
        }
        return null;
    }
    /**
     * Returns the reservation graphic of this row,
     * if existing, mapping the specified Reservation.
     *
     * @param reservation The reservation to find graphic.
     * @return The {@link IlvReservationGraphic} that represents the specified
     * reservation or {@code null} if none of the reservation graphics  of this row has the
     * specified reservation.
     */
    public IlvReservationGraphic getReservationGraphic(IlvReservation
            reservation) {
        for (Iterator itr = graphics.iterator(); itr.hasNext(); ) {
            IlvActivityGraphic g = (IlvActivityGraphic) itr.next();
            // Compares by equals on the reservation, not by identity.
            if ((g instanceof IlvReservationGraphic) &&
                    (((IlvReservationGraphic) g).getReservation().equals(reservation))) {
                return (IlvReservationGraphic) g;
            }

        }
        return null;
    }

    /**
     * Return the index of the specified graphic in the row.
     *
     * @param gr The graphic to search index
     * @return The index or -1 if the graphic does not belong to this row.
     */
    public int getActivityGraphicIndex(IlvActivityGraphic gr) {
        return graphics.indexOf(gr);
    }

    /**
     * Set or update the index in the row for the given graphic.
     *
     * @param gr    The graphic to move
     * @param index The index
     */

    public void setActivityGraphicIndex(IlvActivityGraphic gr, int index) {
        graphics.move(gr, index);
    }

    void deselectAll() {
        IlvManager grapher = getGrapher();
        if (grapher == null) {
            return;
        }
        // The layer update is opened unblocked and closed in finally, so an exception during
        // deselection cannot leave the layer in an update.
        setLayerBlocked(false);
        try {
            int size2 = getActivityGraphicCount();
            for (int i = 0; i < size2; i++) {
                IlvActivityGraphic g = getActivityGraphic(i);
                if (grapher.isSelected(g)) {
                    grapher.setSelected(g, false, true);
                }
            }
        } finally {
            endLayerUpdate();
        }
    }

    /**
     * Returns the activity attached to the activity graphic
     * with the specified index.
     *
     * @param index The index of the activity.
     * @return The activity at the specified index. Returns {@code null} if the
     * index is not in the valid range (0 to the number of activity - 1).
     */
    IlvActivity getActivity(int index) {
        IlvActivityGraphic g = getActivityGraphic(index);
        return (g != null) ? g.getActivity() : null;
    }

    /**
     * Returns a new list; it may be empty but is never null.
     */
    List getOverlappingGraphics(IlvTimeInterval interval) {
        List overlapping = new ArrayList();
        for (Iterator iter = graphics.iterator(); iter.hasNext(); ) {
            IlvActivityGraphic g = (IlvActivityGraphic) iter.next();
            if (interval.overlaps(g.getActivity().getTimeInterval())) {
                overlapping.add(g);
            }
        }
        return overlapping;
    }

    void addActivityGraphic(IlvActivityGraphic g) {
        if (g == null) {
            throw new IllegalArgumentException("Graphic cannot be null");
        }
        // Joins the row before going to the manager, so the row and layout already know about g
        // when the manager adds it.
        attachGraphic(g);
        addGraphicToManager(g);
    }

    private void attachGraphic(IlvActivityGraphic g) {
        // A graphic may belong to only one row; use moveToRow to change it.
        if (g.getGanttRow() != null) {
            throw new IllegalArgumentException("Graphic already belongs to a row");
        }
        g.setGanttRow(this);
        graphics.add(g);
        // Lays out only this graphic, and only when the row layout is already valid.
        layoutGraphic(g);
    }

    private void addGraphicToManager(IlvActivityGraphic g) {
        if (activityGraphicLayer == null) {
            return;
        }
        IlvManager grapher = getGrapher();
        // Graphics are added on the manager layer whose index matches the activity layer; graphers
        // take them as nodes.
        int index = activityGraphicLayer.getIndex();
        if (grapher instanceof IlvGrapher) {
            ((IlvGrapher) grapher).addNode(g, index, true);
        } else {
            grapher.addObject(g, index, true);
        }
    }

    void addAllToManager() {
        for (Iterator iter = graphics.iterator(); iter.hasNext(); ) {
            IlvActivityGraphic g = (IlvActivityGraphic) iter.next();
            addGraphicToManager(g);
        }

    }

    void removeActivityGraphic(IlvActivityGraphic g) {
        if (g == null) {
            throw new IllegalArgumentException("Graphic cannot be null");
        }
        // Taken out of the manager before detaching, while the graphic still has its row.
        removeGraphicFromManager(g);
        detachGraphic(g);
    }

    private void removeAllActivityGraphics() {
        // Always removes index 0 because every removal shrinks the list.
        while (!graphics.isEmpty()) {
            removeActivityGraphic(graphics.get(0));
        }
    }

    private void detachGraphic(IlvActivityGraphic g) {
        if (g.getGanttRow() != this) {
            throw new IllegalArgumentException("Graphic does not belong to this row");
        }
        g.setGanttRow((IlvGanttRow) null);
        graphics.remove(g);
        invalidateLayout();
    }

    private void removeGraphicFromManager(IlvActivityGraphic g) {
        // The owning manager is read from the graphic, so this works even after the row has left
        // its layer.
        IlvManager mgr = (IlvManager) ((IlvGraphic) g).getGraphicBag();
        if (mgr != null) {
            mgr.removeObject(g, true);
        }
    }

    void removeAllFromManager() {
        for (Iterator iter = graphics.iterator(); iter.hasNext(); ) {
            IlvActivityGraphic g = (IlvActivityGraphic) iter.next();
            removeGraphicFromManager(g);
        }
    }

    static void moveToRow(IlvActivityGraphic g, IlvGanttRow targetRow) {
        if (targetRow == null) {
            throw new IllegalArgumentException("Row cannot be null");
        }
        // A graphic with no row is just attached.
        IlvGanttRow sourceRow = g.getGanttRow();
        if (sourceRow == targetRow) {
            return; // Nothing to do.
        }
        IlvActivityGraphicLayer other = targetRow.getActivityGraphicLayer();
        // The target layer stays blocked during the move and is always released in finally.
        targetRow.setLayerBlocked(true);
        try {
            if (sourceRow != null) {
                sourceRow.detachGraphic(g);
            }
            targetRow.attachGraphic(g);
            if (other != null) {
                // The layer's graphics are invalidated only when visibility changes, e.g. moving
                // from a hidden row to a visible one.
                if (sourceRow == null || sourceRow.isVisible() != targetRow.isVisible()) {
                    other.invalidateGraphics();
                }
            }
        } finally {
            targetRow.endLayerUpdate();
        }
    }

    // ------------------------------------------------------
    // Layout management
    //-------------------------------------------------------

    final void invalidateLayout() {
        // Logged at FINER only.
        Logger.getLogger(className).finer("invalidate layout");
        layoutValid = false;
        invalidate();
    }

    private void layoutGraphic(IlvActivityGraphic g) {
        if (!layoutValid) {
            return;
        }
        IlvActivityLayout layout = getActivityLayout();
        if (layout != null) {
            layout.arrange(this, g);
        }
        invalidate();
    }

    final void validateLayout() {
        if (layoutValid) {
            return;
        }
        Logger.getLogger(className).finer("validating layout");
        // The whole row is arranged in one pass; the layout may reorder the array, and the order
        // is written back to the list.
        IlvActivityLayout layout = getActivityLayout();
        if (layout != null) {
            IlvActivityGraphic[] array = getActivityGraphics();
            layout.arrange(this, array);
            setActivityGraphics(array);
        }
        // Marked valid even when there is no layout, so a null layout is not looked up again until
        // invalidated.
        layoutValid = true;
    }

    final void resetLayout() {
        // Invalidation happens inside an unblocked layer update.
        setLayerBlocked(false);
        invalidateLayout();
        endLayerUpdate();
    }

    final boolean isDirty() {
        return false;
    }

    private void cacheBounds(IlvTransformer t) {
        getBoundingBox(t);
    }

    public final IlvActivityLayout getActivityLayout() {
        // A row's own layout takes priority; the layer's layout is used only when the row has
        // none.
        if (usesLayerLayout()) {
            return activityGraphicLayer.getActivityLayout();
        }
        return activityLayout;
    }

    final boolean usesLayerLayout() {
        return activityLayout == null && activityGraphicLayer != null;
    }

    /**
     * Set the activity layout object in use by this row.
     *
     * @param layout The activity layout object.
     */
    public void setActivityLayout(IlvActivityLayout layout) {
        // Setting the same layout again does not invalidate.
        if (activityLayout == layout) {
            return;
        }
        this.activityLayout = layout;
        invalidateLayout();
    }

    //-------------
    // Drawing
    //-------------

    private void applyToGraphic(IlvGraphic g,
                                IlvApplyObject applyObject,
                                Object userObject,
                                boolean forceApply) {
        IlvManager mgr = getGrapher();
        // If the graphic belongs to the grapher, apply through the grapher:
        if (mgr != null && mgr == g.getGraphicBag()) {
            mgr.applyToObject(g, applyObject, userObject, forceApply);
        } else {
            applyObject.apply(g, userObject);
        }
    }

    void applyToGraphicWithFlag(IlvGraphic g,
                                IlvApplyObject applyObject, Object userObject) {
        applyToGraphic(g, applyObject, userObject, true);
    }

    /**
     * Applies the specified {@code IlvApplyObject} to all the graphics
     * which are inside the bounding box.
     * <p>The graphic is considered to be inside if their bounding box is
     * inside the specified bounding box.
     *
     * @param rect        The bounding in which all the graphics must be inside to be
     *                    applied.
     * @param drawingRect The rectangle to draw into.
     * @param applyObject The object whose apply method will be called on
     *                    each inside object.
     * @param userObject  The user object of the {@code applyObject}.
     * @param t           The transformer to use or {@code null}
     */
    void applyToInside(IlvRect rect, IlvRect drawingRect,
                       IlvApplyObject applyObject, Object userObject, IlvTransformer t) {
        // A clean layer can use the cached row box to skip rows outside the drawing rectangle; a
        // dirty layer first revalidates the row and refills the cache.
        boolean dirty = activityGraphicLayer.isDirty();
        if (!dirty) {
            fillBoundingBox(t, scratchRect);
            if (!scratchRect.intersects(drawingRect)) {
                return;
            }
        } else {
            this.beginLayerUpdate();
            cacheBounds(t);
        }
        for (Iterator iter = graphics.iterator(); iter.hasNext(); ) {
            IlvGraphic g = (IlvActivityGraphic) iter.next();
            if (g.inside(rect, drawingRect, t)) {
                applyObject.apply(g, userObject);
            }
        }
    }

    /**
     * Applies the specified {@code IlvApplyObject} to all the graphics
     * which intersect with the bounding box.
     *
     * @param rect        The bounding in which all the graphics must intersect to be
     *                    applied.
     * @param drawingRect The rectangle to draw into.
     * @param applyObject The object whose apply method will be called on
     *                    each intersecting object.
     * @param userObject  The user object of the {@code applyObject}.
     * @param t           The transformer to use or {@code null}
     */
    void applyToIntersecting(IlvRect rect,
                             IlvRect drawingRect,
                             IlvApplyObject applyObject, Object userObject, IlvTransformer t) {
        boolean dirty = activityGraphicLayer.isDirty();
        if (!dirty) {
            fillBoundingBox(t, scratchRect);
            if (!scratchRect.intersects(drawingRect)) {
                return;
            }
        } else {
            this.beginLayerUpdate();
            cacheBounds(t);
        }
        for (Iterator iter = graphics.iterator(); iter.hasNext(); ) {
            IlvGraphic g = (IlvActivityGraphic) iter.next();
            if (g.intersects(rect, drawingRect, t)) {
                applyObject.apply(g, userObject);
            }
        }
    }

    // --------------------
    // Bounds management
    // --------------------

    private void setLayerBlocked(boolean blocked) {
        // All layer helpers do nothing when the row has no layer.
        if (activityGraphicLayer != null) {
            activityGraphicLayer.beginUpdate(blocked);
        }
    }

    private void endLayerUpdate() {
        if (activityGraphicLayer != null) {
            activityGraphicLayer.endUpdate();
        }
    }

    private void beginLayerUpdate() {
        if (activityGraphicLayer != null) {
            activityGraphicLayer.validateRow(this);
        }
    }

    void invalidate() {
        // The cache is cleared every time, but the layer is told only about visible rows.
        boundingBoxCache.setInvalid();
        if (activityGraphicLayer != null && isVisible()) {
            activityGraphicLayer.invalidateRow(this);
        }
    }

    /**
     * Returns the bounding box of this row.
     *
     * @param transform The transformer to use or {@code null}.
     * @return The bounding box of this row. The box is empty if there
     * is no graphic in this row.
     */
    IlvRect getBoundingBox(IlvTransformer transform) {
        // Layout comes first, because arranging graphics changes their bounds.
        validateLayout();
        IlvRect bbox = boundingBoxCache.get(transform);
        if (bbox == null) {
            bbox = computeBoundingBox(transform);
            boundingBoxCache.put(transform, bbox);
        }
        return bbox;
    }

    /**
     * Computes the bounding box of this row.
     *
     * @param t The transformer to use or {@code null}.
     * @return The bounding box of this row.
     */
    private IlvRect computeBoundingBox(IlvTransformer t) {
        Iterator iter = graphics.iterator();
        if (!iter.hasNext()) {
            // An empty row gives a zero rectangle at the origin.
            return new IlvRect(0, 0, 0, 0);
        }
        // Get first bounding box:
        IlvRect bbox = ((IlvActivityGraphic) iter.next()).boundingBox(t);
        while (iter.hasNext()) {
            IlvActivityGraphic g = (IlvActivityGraphic) iter.next();
            IlvRect b = g.boundingBox(t);
            // Horizontal bounds
            float x0 = Math.min(b.x, bbox.x);
            // E.g. boxes [10,30] and [25,60] merge into x=10, width=50.
            float x1 = Math.max(b.x + b.width, bbox.x + bbox.width);
            bbox.x = x0;
            bbox.width = x1 - x0;
        }
        return bbox;
    }


    private IlvRect fillBoundingBox(IlvTransformer t, IlvRect out) {
        IlvRect bbox = getBoundingBox(t);
        out.x = bbox.x;
        out.width = bbox.width;
        float rowTop = getTop();
        float rowHeight = getHeight();
        // Only translation and scaling are handled for y; other transforms throw.
        if (t != null && !t.isIdentity()) {
            if (t.isTranslation()) {
                rowTop += t.gety0();
            } else if (t.isScale()) {
                // getx22 is the vertical scale factor. E.g. scale 2, y0 5, top 10, height 20 gives
                // y 25, height 40; a negative scale takes the lower edge and an absolute height.
                double y00 = t.getx22();
                // Top :
                double yt = y00 * rowTop + t.gety0();
                // Height
                double dh = y00 * rowHeight;
                double y0 = Math.min(yt, yt + dh);
                rowTop = (float) y0;
                rowHeight = (float) ((dh <= 0) ? 0 - dh : dh);
            } else {
                throw new IllegalStateException("Transforms other than scaling and translation " +
                        "are not supported");
            }
        }
        out.y = rowTop;
        out.height = rowHeight;
        return out;
    }

    private IlvRect getTransformedBox(IlvTransformer t) {
        IlvRect b = new IlvRect();
        return fillBoundingBox(t, b);
    }

    /* Vertical axis management. */

    /**
     * Retrieves the top of this row.
     *
     * @return The top of this row.
     */
    public float getTop() {
        // Reading the top first asks the layer to validate this row, so stacked row positions are
        // current.
        this.beginLayerUpdate();
        return top;
    }

    void setTop(float top) {
        this.top = top;
    }

    public float getBottom() {
        return getTop() + getHeight();
    }

    /**
     * Retrieves the height of this row (in view coordinates).
     *
     * @return The height.
     */
    public float getHeight() {
        return height;
    }

    /**
     * Sets the height of this row in view coordinates.
     *
     * @param height The height.
     */
    void setHeight(float height) {
        // An unchanged height does not invalidate the layout.
        if (this.height == height) {
            return;
        }
        this.height = height;
        invalidateLayout();
    }

    /**
     * Tells if the second specified point lies within this row.
     *
     * @param p1        The first point.
     * @param p2        The point to test.
     * @param transform The transformer to use or {@code null}.
     * @return {@code true} if the point is located inside the row, {@code false} otherwise.
     */
    public boolean contains(IlvPoint p1, IlvPoint p2, IlvTransformer transform) {
        IlvRect b = getTransformedBox(transform);
        // Only p2 is tested; the edges count as inside.
        return p2.x >= b.x && p2.x <= b.x + b.width &&
                p2.y >= b.y && p2.y <= b.y + b.height;
    }

    void handleActivityEvent(ActivityEvent info) {
        // Only the graphics bound to the event's activity are notified, looked up through the
        // activity index.
        for (Iterator iter = graphics.iterator(info.getActivity()); iter.hasNext(); ) {
            IlvActivityGraphic ag = (IlvActivityGraphic) iter.next();
            ag.handleActivityEvent(info);
        }
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        scratchRect = new IlvRect();
        // After deserialization the layout is invalid, so it is recomputed the next time it is
        // used.
        invalidateLayout();
    }

    /**
     * Keeps an ordered list for drawing order plus an index of graphics by activity; add and
     * remove must update both.
     */
    private static class GraphicsList {
        private List<IlvActivityGraphic> graphicList;
        private Map<IlvActivity, List<IlvActivityGraphic>> graphicsByActivity;

        private GraphicsList(int initialCapacity) {
            graphicList = new ArrayList<IlvActivityGraphic>(initialCapacity);
            graphicsByActivity = new HashMap<IlvActivity,
                    List<IlvActivityGraphic>>(initialCapacity);
        }

        public int size() {
            return graphicList.size();
        }

        public boolean isEmpty() {
            return graphicList.isEmpty();
        }

        public void add(IlvActivityGraphic g) {
            graphicList.add(g);
            IlvActivity activity = g.getActivity();
            List list = getGraphicsFor(activity);
            if (list == null) {
                list = new ArrayList();
                graphicsByActivity.put(activity, list);
            }
            list.add(g);
        }

        public boolean remove(IlvActivityGraphic g) {
            boolean result = graphicList.remove(g);
            IlvActivity activity = g.getActivity();
            List list = getGraphicsFor(activity);
            if (list != null) {
                list.remove(g);
                if (list.isEmpty()) {
                    graphicsByActivity.remove(activity);
                }
            }
            return result;
        }

        /**
         * Reordering changes only the ordered list; the activity index does not depend on order.
         */
        public void move(IlvActivityGraphic g, int index) {
            // If the number is not within range, nothing to do
            if (index < 0 || index >= graphicList.size()) {
                return;
            }

            // We need to find if the graphic actually belongs to this row
            if (!graphicList.remove(g)) {
                return;
            }

            // Removing the graphic shrank the list by one, so clamp the index.
            index = Math.min(index, graphicList.size());
            graphicList.add(index, g);
        }

        public IlvActivityGraphic set(int index, IlvActivityGraphic g) {
            return graphicList.set(index, g);
        }

        private List<IlvActivityGraphic> getGraphicsFor(IlvActivity activity) {
            return graphicsByActivity.get(activity);
        }

        public Iterator iterator(IlvActivity key) {
            List list = getGraphicsFor(key);
            return list == null ? IlvCollections.emptyListIterator() : list.iterator();
        }

        public Iterator<IlvActivityGraphic> iterator() {
            return graphicList.iterator();
        }

        ListIterator listIterator(int index) {
            return graphicList.listIterator(index);
        }

        public IlvActivityGraphic get(IlvActivity key) {
            List list = getGraphicsFor(key);
            // Entries are removed when their list empties, so a non-null list always has an
            // element at 0.
            return list == null ? null : (IlvActivityGraphic) list.get(0);
        }

        public IlvActivityGraphic get(int index) {
            return graphicList.get(index);
        }

        public int indexOf(IlvActivityGraphic g) {
            return graphicList.indexOf(g);
        }

        public IlvActivityGraphic[] toArray(IlvActivityGraphic[] array) {
            return graphicList.toArray(array);
        }
    }
}
