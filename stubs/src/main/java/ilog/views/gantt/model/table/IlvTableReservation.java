// Stand-in for the Gantt core (table model): a reservation whose activity and resource IDs live in a row of the reservations table.
package ilog.views.gantt.model.table;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.event.ReservationEvent;
import ilog.views.gantt.event.ReservedResourceEvent;
import java.io.Serializable;

public class IlvTableReservation implements IlvReservation, Serializable {
    private final RowData data;
    private IlvActivity activity;
    private IlvResource resource;

    IlvTableReservation(IlvTableGanttModel model, int rowIndex) {
        data = new RowData(RowData.Kind.RESERVATION, model, rowIndex);
    }

    public IlvTableReservation(IlvResource resource, IlvActivity activity) {
        data = new RowData(RowData.Kind.RESERVATION);
        this.resource = resource;
        this.activity = activity;
        data.set("activityID", activity.getID());
        data.set("resourceID", resource.getID());
    }

    public void setGanttModelImpl(IlvGanttModel model) {
        data.model = model instanceof IlvTableGanttModel ? (IlvTableGanttModel) model : null;
    }

    public Object getProperty(String property) { return data.get(property); }

    void setProperty(String property, Object value) { data.set(property, value); }

    public int getRowIndex() { return data.rowIndex; }

    void setRowIndex(int rowIndex) { data.setRowIndex(rowIndex); }

    void refreshFromRow() { }

    /** A changed resource ID is reported as a change of the reserved resource. */
    void notifyPropertyChanged(String property, Object oldValue, Object newValue) {
        if (data.model == null) {
            return;
        }
        if ("resourceID".equals(property)) {
            IlvResource old = resource;
            data.model.fireReservationEvent(new ReservedResourceEvent(this, old, getResource(), false));
        } else {
            data.model.fireReservationEvent(new ReservationEvent(this));
        }
    }

    public IlvActivity getActivity() {
        if (data.inRow()) {
            Object id = data.get("activityID");
            activity = id == null ? null : data.model.findActivityById(id.toString());
        }
        return activity;
    }

    public IlvResource getResource() {
        if (data.inRow()) {
            Object id = data.get("resourceID");
            IlvResource r = id == null ? null : data.model.findResourceById(id.toString());
            if (r != null) {
                resource = r;
            }
            return r;
        }
        return resource;
    }

    public void setResource(IlvResource newResource) {
        IlvResource old = getResource();
        if (data.model != null) {
            ReservedResourceEvent before = new ReservedResourceEvent(this, old, newResource, true);
            data.model.fireReservationEvent(before);
            if (before.isVetoed()) {
                return;
            }
        }
        data.set("resourceID", newResource.getID());
        resource = newResource;
        if (data.model != null) {
            data.model.fireReservationEvent(new ReservedResourceEvent(this, old, newResource, false));
        }
    }

    @Override public String toString() { return getActivity() + " -> " + getResource(); }
}
