// Stand-in for the Gantt core events: listens to the resource tree.
package ilog.views.gantt.event;

import java.util.EventListener;

public interface ResourceHierarchyListener extends EventListener {
    void resourcesInserted(ResourcesInsertedEvent event);
    void resourcesRemoved(ResourcesRemovedEvent event);
    void resourceMoved(ResourceMovedEvent event);
}
