// Stand-in for the Gantt core events: listens to activity changes.
package ilog.views.gantt.event;

import java.util.EventListener;

public interface ActivityListener extends EventListener {
    void activityChanged(ActivityEvent event);
}
