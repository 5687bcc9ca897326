// Stand-in for the Gantt core: every activity graphic takes the full height of its row.
package ilog.views.gantt.graphic;

import java.io.Serializable;

public class IlvActivitySimpleLayout implements IlvActivityLayout, Serializable {
    public IlvActivitySimpleLayout() { }

    public void arrange(IlvGanttRow row, IlvActivityGraphic[] graphics) {
        for (IlvActivityGraphic g : graphics) {
            arrange(row, g);
        }
    }

    public void arrange(IlvGanttRow row, IlvActivityGraphic graphic) {
        graphic.setRowPlacement(0f, row.getHeight());
    }
}
