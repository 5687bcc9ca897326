// Stand-in for the Gantt core: graphics of a row are cascaded downwards by a fixed offset.
package ilog.views.gantt.graphic;

import java.io.Serializable;

public class IlvActivityLogisticLayout implements IlvActivityLayout, Serializable {
    private float cascadeOffset = 2f;

    public IlvActivityLogisticLayout() { }

    public float getCascadeOffset() { return cascadeOffset; }

    public void setCascadeOffset(float offset) { this.cascadeOffset = offset; }

    public void arrange(IlvGanttRow row, IlvActivityGraphic[] graphics) {
        float h = Math.max(1f, row.getHeight() - cascadeOffset * Math.max(0, graphics.length - 1));
        for (int i = 0; i < graphics.length; i++) {
            graphics[i].setRowPlacement(i * cascadeOffset, h);
        }
    }

    public void arrange(IlvGanttRow row, IlvActivityGraphic graphic) {
        arrange(row, row.getActivityGraphics());
    }
}
