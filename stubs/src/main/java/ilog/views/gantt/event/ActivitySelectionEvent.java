// Stand-in for the Gantt core events: an activity was selected or deselected.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvActivity;

public class ActivitySelectionEvent extends SelectionEvent {
    public ActivitySelectionEvent(IlvActivity activity, boolean selected) {
        super(activity, activity, selected);
    }

    public IlvActivity getActivity() { return (IlvActivity) getObject(); }
}
