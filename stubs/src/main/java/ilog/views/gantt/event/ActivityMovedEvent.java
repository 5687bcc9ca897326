// Stand-in for the Gantt core events: an activity moved to another parent or position.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import java.util.EventObject;

public class ActivityMovedEvent extends EventObject {
    private final IlvActivity oldParent;
    private final IlvActivity activity;
    private final int oldIndex;
    private final IlvActivity newParent;
    private final int newIndex;

    public ActivityMovedEvent(IlvGanttModel model, IlvActivity oldParent, IlvActivity activity, int oldIndex, IlvActivity newParent, int newIndex) {
        super(model);
        this.oldParent = oldParent;
        this.activity = activity;
        this.oldIndex = oldIndex;
        this.newParent = newParent;
        this.newIndex = newIndex;
    }

    public IlvActivity getActivity() { return activity; }

    public IlvActivity getOldParentActivity() { return oldParent; }

    public int getOldIndex() { return oldIndex; }

    public IlvActivity getNewParentActivity() { return newParent; }

    public int getNewIndex() { return newIndex; }
}
