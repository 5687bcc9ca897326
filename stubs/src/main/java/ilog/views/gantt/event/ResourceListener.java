// Stand-in for the Gantt core events: listens to resource changes.
package ilog.views.gantt.event;

import java.util.EventListener;

public interface ResourceListener extends EventListener {
    void resourceChanged(ResourceEvent event);
}
