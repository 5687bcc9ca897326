// Stand-in for the Gantt core events: listens to selection changes.
package ilog.views.gantt.event;

import java.util.EventListener;

public interface SelectionListener extends EventListener {
    void selectionChanged(SelectionEvent event);
}
