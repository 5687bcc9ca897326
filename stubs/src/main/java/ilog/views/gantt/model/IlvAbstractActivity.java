// Stand-in for the Gantt core: base of activities; knows its model and sends its change events through it.
package ilog.views.gantt.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.util.collections.IlvUnaryPredicate;
import java.io.Serializable;
import java.util.Date;
import java.util.EventObject;

public abstract class IlvAbstractActivity implements IlvActivity, Serializable {
    private IlvGanttModel ganttModel;
    private IlvUnaryPredicate childEventFilter;

    public IlvGanttModel getGanttModel() { return ganttModel; }

    public void setGanttModelImpl(IlvGanttModel model) { this.ganttModel = model; }

    /** Sends an about-to-change event through the model; answers false when a listener vetoed it. */
    protected boolean fireAboutToChange(ActivityEvent event) {
        if (ganttModel != null) {
            ganttModel.fireActivityEvent(event);
        }
        return !event.isVetoed();
    }

    protected void fireChanged(ActivityEvent event) {
        if (ganttModel != null) {
            ganttModel.fireActivityEvent(event);
        }
    }

    public IlvDuration getDuration() {
        return new IlvDuration(getEndTime().getTime() - getStartTime().getTime());
    }

    public void setDuration(IlvDuration duration) {
        Date start = getStartTime();
        setTimeInterval(new IlvTimeInterval(start, new Date(start.getTime() + duration.getMillis())));
    }

    public void setStartTime(Date time) {
        setTimeInterval(new IlvTimeInterval(time, getEndTime()));
    }

    public void setEndTime(Date time) {
        setTimeInterval(new IlvTimeInterval(getStartTime(), time));
    }

    public IlvTimeInterval getTimeInterval() {
        return new IlvTimeInterval(getStartTime(), getEndTime());
    }

    public IlvUnaryPredicate getChildEventFilter() { return childEventFilter; }

    public void setChildEventFilter(IlvUnaryPredicate filter) { this.childEventFilter = filter; }

    public void processChildEvent(EventObject event) { }

    @Override public String toString() { return getName() != null ? getName() : String.valueOf(getID()); }
}
