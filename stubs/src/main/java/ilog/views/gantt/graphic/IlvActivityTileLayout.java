// Stand-in for the Gantt core: graphics that overlap in time go to separate sub-rows of their row.
package ilog.views.gantt.graphic;

import ilog.views.IlvRect;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvHierarchyChart;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IlvActivityTileLayout implements IlvActivityLayout, Serializable {
    private final IlvHierarchyChart chart;
    private TilingPolicy tilingPolicy = new DefaultTilingPolicy();
    private boolean compareBoundingBoxes;
    private boolean constantRowHeight = true;

    public IlvActivityTileLayout(IlvHierarchyChart chart) { this.chart = chart; }

    public IlvHierarchyChart getChart() { return chart; }

    public TilingPolicy getTilingPolicy() { return tilingPolicy; }

    public void setTilingPolicy(TilingPolicy policy) { this.tilingPolicy = policy; }

    public boolean isCompareBoundingBoxes() { return compareBoundingBoxes; }

    public void setCompareBoundingBoxes(boolean compare) { this.compareBoundingBoxes = compare; }

    public boolean isConstantRowHeight() { return constantRowHeight; }

    public void setConstantRowHeight(boolean constant) { this.constantRowHeight = constant; }

    public void arrange(IlvGanttRow row, IlvActivityGraphic[] graphics) {
        List<GraphicBounds> all = new ArrayList<GraphicBounds>();
        for (IlvActivityGraphic g : graphics) {
            all.add(new GraphicBounds(g));
        }
        List<List<GraphicBounds>> subRows = tilingPolicy.tile(all, compareBoundingBoxes);
        int n = Math.max(1, subRows.size());
        float h = row.getHeight() / n;
        for (int i = 0; i < subRows.size(); i++) {
            for (GraphicBounds gb : subRows.get(i)) {
                gb.getActivityGraphic().setRowPlacement(i * h, h);
            }
        }
    }

    public void arrange(IlvGanttRow row, IlvActivityGraphic graphic) {
        arrange(row, row.getActivityGraphics());
    }

    /** An activity graphic with its time span (and its box when boxes are compared). */
    public static class GraphicBounds {
        private final IlvActivityGraphic graphic;
        private final long start;
        private final long end;

        public GraphicBounds(IlvActivityGraphic graphic) {
            this.graphic = graphic;
            this.start = graphic.getActivity().getStartTime().getTime();
            this.end = graphic.getActivity().getEndTime().getTime();
        }

        public IlvActivityGraphic getActivityGraphic() { return graphic; }

        public IlvActivity getActivity() { return graphic.getActivity(); }

        public long getStart() { return start; }

        public long getEnd() { return end; }

        public IlvRect getBounds() { return graphic.boundingBox(null); }
    }

    /** Splits the graphics of a row into sub-rows. */
    public interface TilingPolicy {
        List<List<GraphicBounds>> tile(List<GraphicBounds> graphics, boolean compareBoundingBoxes);
    }

    /** First fit: each graphic goes to the first sub-row where it overlaps nothing. */
    public static class DefaultTilingPolicy implements TilingPolicy, Serializable {
        public DefaultTilingPolicy() { }

        public List<List<GraphicBounds>> tile(List<GraphicBounds> graphics, boolean compareBoundingBoxes) {
            List<List<GraphicBounds>> subRows = new ArrayList<List<GraphicBounds>>();
            for (GraphicBounds gb : graphics) {
                boolean placed = false;
                for (List<GraphicBounds> subRow : subRows) {
                    if (addGraphicToSubRowIfFits(gb, subRow, compareBoundingBoxes)) {
                        placed = true;
                        break;
                    }
                }
                if (!placed) {
                    List<GraphicBounds> subRow = new ArrayList<GraphicBounds>();
                    subRow.add(gb);
                    subRows.add(subRow);
                }
            }
            return subRows;
        }

        protected boolean addGraphicToSubRowIfFits(GraphicBounds gb, List<GraphicBounds> subRow, boolean compareBoundingBoxes) {
            for (GraphicBounds other : subRow) {
                boolean overlap;
                if (compareBoundingBoxes) {
                    IlvRect a = gb.getBounds();
                    IlvRect b = other.getBounds();
                    overlap = a.x < b.x + b.width && b.x < a.x + a.width;
                } else {
                    overlap = gb.getStart() < other.getEnd() && other.getStart() < gb.getEnd();
                }
                if (overlap) {
                    return false;
                }
            }
            subRow.add(gb);
            return true;
        }
    }
}
