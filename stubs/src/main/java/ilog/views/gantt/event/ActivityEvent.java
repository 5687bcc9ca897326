// Stand-in for the Gantt core events: a change of an activity, sent before (vetoable) and after the change.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvActivity;
import java.util.EventObject;

public class ActivityEvent extends EventObject {
    private boolean aboutToChange;
    private boolean vetoed;

    public ActivityEvent(IlvActivity activity) {
        this(activity, false);
    }

    public ActivityEvent(IlvActivity activity, boolean aboutToChange) {
        super(activity);
        this.aboutToChange = aboutToChange;
    }

    public IlvActivity getActivity() { return (IlvActivity) getSource(); }

    public boolean isAboutToChangeEvent() { return aboutToChange; }

    public boolean isChangedEvent() { return !aboutToChange; }

    public void veto() {
        if (!aboutToChange) {
            throw new IllegalStateException("Only an about-to-change event can be vetoed");
        }
        vetoed = true;
    }

    public boolean isVetoed() { return vetoed; }
}
