// Stand-in for the Gantt core events: listens to vertical scrolling.
package ilog.views.gantt.event;

import java.util.EventListener;

public interface VerticalScrollListener extends EventListener {
    void verticalPositionChanged(VerticalScrollEvent event);
    void verticalExtentChanged(VerticalScrollEvent event);
    void maxVerticalPositionChanged(VerticalScrollEvent event);
}
