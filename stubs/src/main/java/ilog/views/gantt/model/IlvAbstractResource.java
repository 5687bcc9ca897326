// Stand-in for the Gantt core: base of resources; knows its model and sends its change events through it.
package ilog.views.gantt.model;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.event.ResourceEvent;
import ilog.views.util.collections.IlvUnaryPredicate;
import java.io.Serializable;
import java.util.EventObject;

public abstract class IlvAbstractResource implements IlvResource, Serializable {
    private IlvGanttModel ganttModel;
    private IlvUnaryPredicate childEventFilter;

    public IlvGanttModel getGanttModel() { return ganttModel; }

    public void setGanttModelImpl(IlvGanttModel model) { this.ganttModel = model; }

    protected boolean fireAboutToChange(ResourceEvent event) {
        if (ganttModel != null) {
            ganttModel.fireResourceEvent(event);
        }
        return !event.isVetoed();
    }

    protected void fireChanged(ResourceEvent event) {
        if (ganttModel != null) {
            ganttModel.fireResourceEvent(event);
        }
    }

    public IlvUnaryPredicate getChildEventFilter() { return childEventFilter; }

    public void setChildEventFilter(IlvUnaryPredicate filter) { this.childEventFilter = filter; }

    public void processChildEvent(EventObject event) { }

    @Override public String toString() { return getName() != null ? getName() : String.valueOf(getID()); }
}
