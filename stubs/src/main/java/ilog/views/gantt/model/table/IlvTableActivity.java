// Stand-in for the Gantt core (table model): an activity whose values live in a row of the activities table.
package ilog.views.gantt.model.table;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityTimeIntervalEvent;
import ilog.views.gantt.model.IlvAbstractActivity;
import java.util.Date;

public class IlvTableActivity extends IlvAbstractActivity {
    private final RowData data;

    IlvTableActivity(IlvTableGanttModel model, int rowIndex) {
        data = new RowData(RowData.Kind.ACTIVITY, model, rowIndex);
        setGanttModelImpl(model);
    }

    public IlvTableActivity(String id, String name, IlvTimeInterval interval) {
        data = new RowData(RowData.Kind.ACTIVITY);
        data.set("id", id);
        data.set("name", name);
        data.set("startTime", interval.getStart());
        data.set("endTime", interval.getEnd());
    }

    @Override public void setGanttModelImpl(IlvGanttModel model) {
        super.setGanttModelImpl(model);
        if (model instanceof IlvTableGanttModel) {
            data.model = (IlvTableGanttModel) model;
        }
    }

    public Object getProperty(String property) { return data.get(property); }

    public void setProperty(String property, Object value) {
        Object old = data.get(property);
        data.set(property, value);
        notifyPropertyChanged(property, old, value);
    }

    public int getRowIndex() { return data.rowIndex; }

    void setRowIndex(int rowIndex) { data.setRowIndex(rowIndex); }

    String getParentIdProperty() {
        Object v = data.get("parentID");
        return v == null ? null : v.toString();
    }

    void setParentIdProperty(String parentId) { data.set("parentID", parentId); }

    /** The row was read again; values are always read from the row, so nothing is kept. */
    void refreshFromRow() { }

    /** Reports a changed value of this activity to the model's activity listeners. */
    void notifyPropertyChanged(String property, Object oldValue, Object newValue) {
        ActivityEvent event;
        if ("startTime".equals(property) || "endTime".equals(property)) {
            IlvTimeInterval now = getTimeInterval();
            IlvTimeInterval before = now;
            if (oldValue instanceof Date) {
                before = "startTime".equals(property) ? new IlvTimeInterval((Date) oldValue, now.getEnd())
                                                      : new IlvTimeInterval(now.getStart(), (Date) oldValue);
            }
            event = new ActivityTimeIntervalEvent(this, before, now, false);
        } else {
            event = new ActivityEvent(this, false);
        }
        fireChanged(event);
    }

    public String getID() {
        Object v = data.get("id");
        return v == null ? null : v.toString();
    }

    public void setID(String id) { setProperty("id", id); }

    public String getName() {
        Object v = data.get("name");
        return v == null ? null : v.toString();
    }

    public void setName(String name) { setProperty("name", name); }

    public Date getStartTime() { return (Date) data.get("startTime"); }

    public Date getEndTime() {
        Object end = data.get("endTime");
        if (end == null && data.get("duration") instanceof IlvDuration) {
            return new Date(getStartTime().getTime() + ((IlvDuration) data.get("duration")).getMillis());
        }
        return (Date) end;
    }

    @Override public void setTimeInterval(IlvTimeInterval interval) {
        IlvTimeInterval old = getTimeInterval();
        ActivityEvent before = new ActivityTimeIntervalEvent(this, old, interval, true);
        if (!fireAboutToChange(before)) {
            return;
        }
        data.set("startTime", interval.getStart());
        data.set("endTime", interval.getEnd());
        fireChanged(new ActivityTimeIntervalEvent(this, old, interval, false));
    }
}
