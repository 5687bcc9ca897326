// Stand-in for the Gantt core events: listens to the time window of a time-scrollable component.
package ilog.views.gantt.event;

import java.util.EventListener;

public interface TimeScrollListener extends EventListener {
    void minVisibleTimeChanged(TimeChangedEvent event);
    void maxVisibleTimeChanged(TimeChangedEvent event);
    void visibleTimeChanged(VisibleTimeChangedEvent event);
    void visibleDurationChanged(VisibleDurationChangedEvent event);
}
