// Stand-in for the Gantt core events: activities were added under a parent.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public class ActivitiesInsertedEvent extends EventObject {
    private final IlvActivity parent;
    private final List<IlvActivity> activities;
    private final int[] positions;

    public ActivitiesInsertedEvent(IlvGanttModel model, IlvActivity parent, int[] positions) {
        super(model);
        this.parent = parent;
        this.positions = positions;
        this.activities = new ArrayList<IlvActivity>();
        for (int p : positions) {
            activities.add(model.getChildActivity(parent, p));
        }
    }

    public ActivitiesInsertedEvent(IlvGanttModel model, IlvActivity parent, List<IlvActivity> activities) {
        super(model);
        this.parent = parent;
        this.activities = activities;
        this.positions = null;
    }

    public IlvGanttModel getGanttModel() { return (IlvGanttModel) getSource(); }

    public IlvActivity getParentActivity() { return parent; }

    public List<IlvActivity> getActivities() { return activities; }

    public int[] getPositions() { return positions; }
}
