// Stand-in for the Gantt core events: the time interval of an activity changes.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvTimeInterval;

public class ActivityTimeIntervalEvent extends ActivityEvent {
    private final IlvTimeInterval oldInterval;
    private final IlvTimeInterval newInterval;

    public ActivityTimeIntervalEvent(IlvActivity activity, IlvTimeInterval oldInterval, IlvTimeInterval newInterval, boolean aboutToChange) {
        super(activity, aboutToChange);
        this.oldInterval = oldInterval;
        this.newInterval = newInterval;
    }

    public IlvTimeInterval getOldTimeInterval() { return oldInterval; }

    public IlvTimeInterval getNewTimeInterval() { return newInterval; }
}
