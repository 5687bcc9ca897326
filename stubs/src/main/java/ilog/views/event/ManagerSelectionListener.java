// Stand-in for the views framework events: listens to manager selection changes.
package ilog.views.event;

import java.util.EventListener;

public interface ManagerSelectionListener extends EventListener {
    void selectionChanged(ManagerSelectionChangedEvent event);
}
