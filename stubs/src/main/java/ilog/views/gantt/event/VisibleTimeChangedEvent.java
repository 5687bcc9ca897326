// Stand-in for the Gantt core events: the first visible time changed.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvTimeScrollable;

public class VisibleTimeChangedEvent extends TimeChangedEvent {
    public VisibleTimeChangedEvent(IlvTimeScrollable source) { super(source); }
}
