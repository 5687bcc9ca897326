// Stand-in for the Gantt core: the graphic of an activity in a Gantt row; its box comes from the activity's times and the row's placement, drawing is delegated to its renderer.
package ilog.views.gantt.graphic;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;
import java.awt.Graphics;

public class IlvActivityGraphic extends ilog.views.IlvGraphic {
    private final IlvActivity activity;
    private IlvGanttSheet ganttSheet;
    private IlvActivityRenderer renderer;
    private transient IlvGanttRow ganttRow;
    private float rowOffset;
    private float placedHeight = -1f;

    public IlvActivityGraphic(IlvGanttSheet sheet, IlvActivity activity, IlvActivityRenderer renderer) {
        this.ganttSheet = sheet;
        this.activity = activity;
        this.renderer = renderer;
    }

    public IlvActivity getActivity() { return activity; }

    public IlvGanttSheet getGanttSheet() { return ganttSheet; }

    public IlvActivityRenderer getActivityRenderer() { return renderer; }

    public void setActivityRenderer(IlvActivityRenderer renderer) { this.renderer = renderer; }

    public IlvGanttRow getGanttRow() { return ganttRow; }

    void setGanttRow(IlvGanttRow row) { this.ganttRow = row; }

    /** Places the graphic inside its row: offset from the row top and height (set by the layouts). */
    public void setRowPlacement(float offset, float height) {
        this.rowOffset = offset;
        this.placedHeight = height;
    }

    @Override public boolean isVisible() { return super.isVisible() && (ganttRow == null || ganttRow.isVisible()); }

    @Override public IlvRect boundingBox(IlvTransformer t) {
        IlvTimeConverter converter = ganttRow != null ? ganttRow.getTimeConverter() : null;
        double x0;
        double x1;
        if (converter != null) {
            x0 = converter.getUnits(activity.getStartTime());
            x1 = converter.getUnits(activity.getEndTime());
        } else {
            x0 = activity.getStartTime().getTime() / 3600000d;
            x1 = activity.getEndTime().getTime() / 3600000d;
        }
        float top = ganttRow != null ? ganttRow.getTop() : 0f;
        float h = placedHeight >= 0 ? placedHeight : (ganttRow != null ? ganttRow.getHeight() : 0f);
        IlvRect r = new IlvRect((float) x0, top + rowOffset, (float) (x1 - x0), h);
        if (t != null && !t.isIdentity()) {
            t.apply(r);
        }
        return r;
    }

    @Override public void draw(Graphics g, IlvTransformer t) {
        if (renderer != null) {
            renderer.draw(g, this, t);
        }
    }

    /** A change of the activity: a renderer that needs a new layout gets the row laid out again. */
    void handleActivityEvent(ActivityEvent event) {
        if (ganttRow == null) {
            return;
        }
        if (renderer == null || renderer.isRelayoutNeeded(this, event)) {
            ganttRow.invalidateLayout();
        } else {
            ganttRow.invalidate();
        }
    }

    @Override public String toString() { return "IlvActivityGraphic[" + activity + "]"; }
}
