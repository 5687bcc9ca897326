// Stand-in for the Gantt core events: the name of an activity changes.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvActivity;

public class ActivityNameEvent extends ActivityEvent {
    private final String oldName;
    private final String newName;

    public ActivityNameEvent(IlvActivity activity, String oldName, String newName, boolean aboutToChange) {
        super(activity, aboutToChange);
        this.oldName = oldName;
        this.newName = newName;
    }

    public String getOldName() { return oldName; }

    public String getNewName() { return newName; }
}
