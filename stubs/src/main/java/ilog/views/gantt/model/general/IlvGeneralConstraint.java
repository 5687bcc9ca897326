// Stand-in for the Gantt core: a constraint between two activities with named user properties.
package ilog.views.gantt.model.general;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.event.ConstraintEvent;
import ilog.views.gantt.property.IlvUserPropertyHolder;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class IlvGeneralConstraint implements IlvConstraint, IlvUserPropertyHolder, Serializable {
    private final IlvActivity from;
    private final IlvActivity to;
    private IlvConstraintType type;
    private IlvGanttModel ganttModel;
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public IlvGeneralConstraint(IlvActivity from, IlvActivity to, IlvConstraintType type) {
        this.from = from;
        this.to = to;
        this.type = type;
    }

    public IlvActivity getFromActivity() { return from; }

    public IlvActivity getToActivity() { return to; }

    public IlvConstraintType getType() { return type; }

    public void setGanttModelImpl(IlvGanttModel model) { this.ganttModel = model; }

    public void setType(IlvConstraintType type) {
        this.type = type;
        if (ganttModel != null) {
            ganttModel.fireConstraintEvent(new ConstraintEvent(this));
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

    @Override public String toString() { return from + " " + type + " " + to; }

    public java.util.Iterator<String> propertyNameIterator() { return getPropertyNames().iterator(); }

    public boolean isUserProperty(String name) { return properties.containsKey(name); }
}
