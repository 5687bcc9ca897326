// Stand-in for the Gantt core events: activities were removed from a parent.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import java.util.EventObject;
import java.util.List;

public class ActivitiesRemovedEvent extends EventObject {
    private final IlvActivity parent;
    private final List<IlvActivity> activities;
    private final int[] indices;

    public ActivitiesRemovedEvent(IlvGanttModel model, IlvActivity parent, List<IlvActivity> activities, int[] indices) {
        super(model);
        this.parent = parent;
        this.activities = activities;
        this.indices = indices;
    }

    public IlvGanttModel getGanttModel() { return (IlvGanttModel) getSource(); }

    public IlvActivity getParentActivity() { return parent; }

    public List<IlvActivity> getActivities() { return activities; }

    public int[] getIndices() { return indices; }
}
