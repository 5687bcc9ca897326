// Stand-in for the Gantt core: a hierarchy chart whose rows are the activities of the model.
package ilog.views.gantt;

import java.util.ArrayList;
import java.util.List;

public class IlvGanttChart extends IlvHierarchyChart {
    public IlvGanttChart() { }

    public IlvGanttChart(IlvGanttModel model) { setGanttModel(model); }

    @Override protected IlvHierarchyNode getRootRow(IlvGanttModel model) { return model.getRootActivity(); }

    public IlvActivity[] getSelectedActivities() {
        List<IlvActivity> list = new ArrayList<IlvActivity>();
        for (IlvHierarchyNode n : getSelectedRows()) {
            list.add((IlvActivity) n);
        }
        return list.toArray(new IlvActivity[0]);
    }
}
