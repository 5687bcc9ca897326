// Stand-in for the Gantt core events: resources were removed from a parent.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvResource;
import java.util.EventObject;
import java.util.List;

public class ResourcesRemovedEvent extends EventObject {
    private final IlvResource parent;
    private final List<IlvResource> resources;
    private final int[] indices;

    public ResourcesRemovedEvent(IlvGanttModel model, IlvResource parent, List<IlvResource> resources, int[] indices) {
        super(model);
        this.parent = parent;
        this.resources = resources;
        this.indices = indices;
    }

    public IlvGanttModel getGanttModel() { return (IlvGanttModel) getSource(); }

    public IlvResource getParentResource() { return parent; }

    public List<IlvResource> getResources() { return resources; }

    public int[] getIndices() { return indices; }
}
