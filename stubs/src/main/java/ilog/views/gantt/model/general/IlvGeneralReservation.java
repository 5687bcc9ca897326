// Stand-in for the Gantt core: a reservation of a resource by an activity with named user properties.
package ilog.views.gantt.model.general;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.event.ReservedResourceEvent;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.property.IlvUserPropertyHolder;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class IlvGeneralReservation implements IlvReservation, IlvUserPropertyHolder, Serializable {
    private IlvResource resource;
    private final IlvActivity activity;
    private IlvGanttModel ganttModel;
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public IlvGeneralReservation(IlvResource resource, IlvActivity activity) {
        this.resource = resource;
        this.activity = activity;
    }

    public IlvActivity getActivity() { return activity; }

    public IlvResource getResource() { return resource; }

    public void setGanttModelImpl(IlvGanttModel model) { this.ganttModel = model; }

    /** Changes the reserved resource; the model's listeners may veto the change. */
    public void setResource(IlvResource newResource) {
        IlvResource old = resource;
        if (ganttModel != null) {
            ReservedResourceEvent before = new ReservedResourceEvent(this, old, newResource, true);
            ganttModel.fireReservationEvent(before);
            if (before.isVetoed()) {
                return;
            }
        }
        resource = newResource;
        if (ganttModel != null) {
            ganttModel.fireReservationEvent(new ReservedResourceEvent(this, old, newResource, false));
        }
    }

    public Object getProperty(String name) { return properties.get(name); }

    public void setProperty(String name, Object value) {
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
    }

    public Collection<String> getPropertyNames() {
        return Collections.unmodifiableCollection(properties.keySet());
    }

    @Override public String toString() { return activity + " -> " + resource; }

    public java.util.Iterator<String> propertyNameIterator() { return getPropertyNames().iterator(); }

    public boolean isUserProperty(String name) { return properties.containsKey(name); }
}
