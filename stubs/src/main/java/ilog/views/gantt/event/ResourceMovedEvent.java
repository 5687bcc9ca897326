// Stand-in for the Gantt core events: a resource moved to another parent or position.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvResource;
import java.util.EventObject;

public class ResourceMovedEvent extends EventObject {
    private final IlvResource oldParent;
    private final IlvResource resource;
    private final int oldIndex;
    private final IlvResource newParent;
    private final int newIndex;

    public ResourceMovedEvent(IlvGanttModel model, IlvResource oldParent, IlvResource resource, int oldIndex, IlvResource newParent, int newIndex) {
        super(model);
        this.oldParent = oldParent;
        this.resource = resource;
        this.oldIndex = oldIndex;
        this.newParent = newParent;
        this.newIndex = newIndex;
    }

    public IlvResource getResource() { return resource; }

    public IlvResource getOldParentResource() { return oldParent; }

    public int getOldIndex() { return oldIndex; }

    public IlvResource getNewParentResource() { return newParent; }

    public int getNewIndex() { return newIndex; }
}
