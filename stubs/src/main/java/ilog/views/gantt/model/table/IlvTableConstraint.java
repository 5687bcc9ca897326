// Stand-in for the Gantt core (table model): a constraint whose activity IDs and type live in a row of the constraints table.
package ilog.views.gantt.model.table;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.event.ConstraintEvent;
import java.io.Serializable;

public class IlvTableConstraint implements IlvConstraint, Serializable {
    private final RowData data;
    private IlvActivity from;
    private IlvActivity to;

    IlvTableConstraint(IlvTableGanttModel model, int rowIndex) {
        data = new RowData(RowData.Kind.CONSTRAINT, model, rowIndex);
    }

    public IlvTableConstraint(IlvActivity from, IlvActivity to, IlvConstraintType type) {
        data = new RowData(RowData.Kind.CONSTRAINT);
        this.from = from;
        this.to = to;
        data.set("constraintType", type);
    }

    public void setGanttModelImpl(IlvGanttModel model) {
        data.model = model instanceof IlvTableGanttModel ? (IlvTableGanttModel) model : null;
    }

    public Object getProperty(String property) { return data.get(property); }

    void setProperty(String property, Object value) { data.set(property, value); }

    public int getRowIndex() { return data.rowIndex; }

    void setRowIndex(int rowIndex) { data.setRowIndex(rowIndex); }

    void refreshFromRow() { }

    void notifyPropertyChanged(String property, Object oldValue, Object newValue) {
        if (data.model != null) {
            data.model.fireConstraintEvent(new ConstraintEvent(this));
        }
    }

    private IlvActivity find(String property, IlvActivity kept) {
        if (!data.inRow()) {
            return kept;
        }
        Object id = data.get(property);
        return id == null ? null : data.model.findActivityById(id.toString());
    }

    public IlvActivity getFromActivity() { return find("fromActivityID", from); }

    public IlvActivity getToActivity() { return find("toActivityID", to); }

    public IlvConstraintType getType() { return (IlvConstraintType) data.get("constraintType"); }

    public void setType(IlvConstraintType type) {
        data.set("constraintType", type);
        notifyPropertyChanged("constraintType", null, type);
    }

    @Override public String toString() { return getFromActivity() + " " + getType() + " " + getToActivity(); }
}
