// Stand-in for the Gantt core: an activity that keeps its ID, name and time interval and reports their changes.
package ilog.views.gantt.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityTimeIntervalEvent;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;

public class IlvSimpleActivity extends IlvAbstractActivity {
    private String id;
    private String name;
    private Date start;
    private Date end;
    private boolean autoCalc;

    public IlvSimpleActivity(String id, String name, IlvTimeInterval interval) {
        this(id, name, interval.getStart(), interval.getEnd());
    }

    public IlvSimpleActivity(String id, String name, Date start, Date end) {
        this.id = id;
        this.name = name;
        this.start = start;
        this.end = end;
    }

    public String getID() { return id; }

    public void setID(String newID) {
        if (!fireAboutToChange(new ActivityEvent(this, true))) {
            return;
        }
        id = newID;
        fireChanged(new ActivityEvent(this, false));
    }

    public String getName() { return name; }

    public void setName(String newName) {
        if (!fireAboutToChange(new ActivityEvent(this, true))) {
            return;
        }
        name = newName;
        fireChanged(new ActivityEvent(this, false));
    }

    public Date getStartTime() { return start; }

    public Date getEndTime() { return end; }

    @Override public void setTimeInterval(IlvTimeInterval interval) {
        IlvTimeInterval old = new IlvTimeInterval(start, end);
        ActivityEvent before = new ActivityTimeIntervalEvent(this, old, interval, true);
        if (!fireAboutToChange(before)) {
            return;
        }
        start = interval.getStart();
        end = interval.getEnd();
        fireChanged(new ActivityTimeIntervalEvent(this, old, interval, false));
    }

    public boolean getAutoCalcTimeIntervalFromChildren() { return autoCalc; }

    /** When on, a changed time interval of a child makes this activity span all its children again. */
    public void setAutoCalcTimeIntervalFromChildren(boolean autoCalc) {
        this.autoCalc = autoCalc;
        if (autoCalc) {
            recalcFromChildren();
        }
    }

    @Override public ilog.views.util.collections.IlvUnaryPredicate getChildEventFilter() {
        if (!autoCalc) {
            return super.getChildEventFilter();
        }
        return new ilog.views.util.collections.IlvUnaryPredicate() {
            public boolean evaluate(Object e) {
                return e instanceof ActivityTimeIntervalEvent && ((ActivityEvent) e).isChangedEvent();
            }
        };
    }

    @Override public void processChildEvent(EventObject event) {
        if (autoCalc) {
            recalcFromChildren();
        }
    }

    private void recalcFromChildren() {
        IlvGanttModel model = getGanttModel();
        if (model == null || !model.contains(this) || model.getChildActivityCount(this) == 0) {
            return;
        }
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;
        for (Iterator<IlvActivity> it = model.childActivityIterator(this); it.hasNext(); ) {
            IlvActivity child = it.next();
            min = Math.min(min, child.getStartTime().getTime());
            max = Math.max(max, child.getEndTime().getTime());
        }
        if (min != start.getTime() || max != end.getTime()) {
            setTimeInterval(new IlvTimeInterval(new Date(min), new Date(max)));
        }
    }
}
