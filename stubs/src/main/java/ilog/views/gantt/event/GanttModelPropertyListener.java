// Stand-in for the Gantt core events: listens to model property changes.
package ilog.views.gantt.event;

import java.util.EventListener;

public interface GanttModelPropertyListener extends EventListener {
    void propertyChanged(GanttModelPropertyEvent event);
}
