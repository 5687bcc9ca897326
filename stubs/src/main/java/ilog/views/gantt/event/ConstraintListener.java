// Stand-in for the Gantt core events: listens to constraint changes.
package ilog.views.gantt.event;

import java.util.EventListener;

public interface ConstraintListener extends EventListener {
    void constraintChanged(ConstraintEvent event);
}
