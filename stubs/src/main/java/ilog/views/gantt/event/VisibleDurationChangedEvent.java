// Stand-in for the Gantt core events: the visible duration changed.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvTimeScrollable;

public class VisibleDurationChangedEvent extends TimeChangedEvent {
    public VisibleDurationChangedEvent(IlvTimeScrollable source) { super(source); }
}
