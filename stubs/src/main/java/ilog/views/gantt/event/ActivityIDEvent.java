// Stand-in for the Gantt core events: the ID of an activity changes.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvActivity;

public class ActivityIDEvent extends ActivityEvent {
    private final String oldID;
    private final String newID;

    public ActivityIDEvent(IlvActivity activity, String oldID, String newID, boolean aboutToChange) {
        super(activity, aboutToChange);
        this.oldID = oldID;
        this.newID = newID;
    }

    public String getOldID() { return oldID; }

    public String getNewID() { return newID; }
}
