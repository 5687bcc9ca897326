// Stand-in for the Gantt core: the layer of a Gantt sheet holding its rows; stacks the rows from top to bottom and hands out the sheet's grapher, time converter and default layout.
package ilog.views.gantt.graphic;

import java.util.ArrayList;
import java.util.List;

class IlvActivityGraphicLayer {
    private final IlvGanttSheet sheet;
    private final List<IlvGanttRow> rows = new ArrayList<IlvGanttRow>();
    private boolean dirty = true;
    private int updateDepth;

    IlvActivityGraphicLayer(IlvGanttSheet sheet) { this.sheet = sheet; }

    IlvGanttSheet.Grapher getGrapher() { return sheet.getManager(); }

    IlvTimeConverter getTimeConverter() { return sheet.getTimeConverter(); }

    IlvActivityLayout getActivityLayout() { return sheet.getActivityLayout(); }

    int getIndex() { return 0; }

    List<IlvGanttRow> getRows() { return rows; }

    void addRow(IlvGanttRow row) {
        rows.add(row);
        row.setActivityGraphicLayer(this);
        dirty = true;
    }

    void clear() {
        for (IlvGanttRow row : rows) {
            row.removeAllFromManager();
            row.setActivityGraphicLayer(null);
        }
        rows.clear();
        dirty = true;
    }

    boolean isDirty() { return dirty; }

    void invalidateGraphics() { dirty = true; }

    void invalidateRow(IlvGanttRow row) { dirty = true; }

    /** Recomputes the tops of all rows when something changed since the last pass. */
    void validateRow(IlvGanttRow row) {
        if (!dirty) {
            return;
        }
        dirty = false;
        float top = 0f;
        for (IlvGanttRow r : rows) {
            r.setTop(top);
            if (r.isVisible()) {
                top += r.getHeight();
            }
        }
    }

    void beginUpdate(boolean blocked) { updateDepth++; }

    void endUpdate() {
        if (updateDepth > 0) {
            updateDepth--;
        }
    }
}
