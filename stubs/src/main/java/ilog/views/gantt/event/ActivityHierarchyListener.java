// Stand-in for the Gantt core events: listens to the activity tree.
package ilog.views.gantt.event;

import java.util.EventListener;

public interface ActivityHierarchyListener extends EventListener {
    void activitiesInserted(ActivitiesInsertedEvent event);
    void activitiesRemoved(ActivitiesRemovedEvent event);
    void activityMoved(ActivityMovedEvent event);
}
