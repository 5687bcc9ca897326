// Stand-in for the Gantt core events: resources were added under a parent.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvResource;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public class ResourcesInsertedEvent extends EventObject {
    private final IlvResource parent;
    private final List<IlvResource> resources;
    private final int[] positions;

    public ResourcesInsertedEvent(IlvGanttModel model, IlvResource parent, int[] positions) {
        super(model);
        this.parent = parent;
        this.positions = positions;
        this.resources = new ArrayList<IlvResource>();
        for (int p : positions) {
            resources.add(model.getChildResource(parent, p));
        }
    }

    public ResourcesInsertedEvent(IlvGanttModel model, IlvResource parent, List<IlvResource> resources) {
        super(model);
        this.parent = parent;
        this.resources = resources;
        this.positions = null;
    }

    public IlvGanttModel getGanttModel() { return (IlvGanttModel) getSource(); }

    public IlvResource getParentResource() { return parent; }

    public List<IlvResource> getResources() { return resources; }

    public int[] getPositions() { return positions; }
}
