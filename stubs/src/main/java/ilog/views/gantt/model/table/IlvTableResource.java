// Stand-in for the Gantt core (table model): a resource whose values live in a row of the resources table.
package ilog.views.gantt.model.table;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.event.ResourceEvent;
import ilog.views.gantt.model.IlvAbstractResource;

public class IlvTableResource extends IlvAbstractResource {
    private final RowData data;

    IlvTableResource(IlvTableGanttModel model, int rowIndex) {
        data = new RowData(RowData.Kind.RESOURCE, model, rowIndex);
        setGanttModelImpl(model);
    }

    public IlvTableResource(String id, String name) {
        data = new RowData(RowData.Kind.RESOURCE);
        data.set("id", id);
        data.set("name", name);
        data.set("quantity", 1f);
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

    void refreshFromRow() { }

    void notifyPropertyChanged(String property, Object oldValue, Object newValue) {
        fireChanged(new ResourceEvent(this, false));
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

    public float getQuantity() {
        Object v = data.get("quantity");
        return v instanceof Number ? ((Number) v).floatValue() : 1f;
    }

    public void setQuantity(float quantity) { setProperty("quantity", quantity); }
}
