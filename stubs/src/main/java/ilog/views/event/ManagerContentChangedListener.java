// Stand-in for the views framework events: listens to manager content changes.
package ilog.views.event;

import java.util.EventListener;

public interface ManagerContentChangedListener extends EventListener {
    void contentsChanged(ManagerContentChangedEvent event);
}
