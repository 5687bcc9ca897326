// Stand-in for the Gantt core events: the time window of a time-scrollable component changed.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvTimeScrollable;
import java.util.EventObject;

public class TimeChangedEvent extends EventObject {
    public TimeChangedEvent(IlvTimeScrollable source) { super(source); }

    public IlvTimeScrollable getTimeScrollable() { return (IlvTimeScrollable) getSource(); }
}
