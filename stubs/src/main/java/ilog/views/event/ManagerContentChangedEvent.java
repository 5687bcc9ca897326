// Stand-in for the views framework events: the content of a manager changed.
package ilog.views.event;

import ilog.views.IlvManager;
import java.util.EventObject;

public class ManagerContentChangedEvent extends EventObject {
    public ManagerContentChangedEvent(IlvManager manager) { super(manager); }

    public IlvManager getManager() { return (IlvManager) getSource(); }
}
