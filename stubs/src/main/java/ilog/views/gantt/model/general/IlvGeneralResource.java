// Stand-in for the Gantt core: a resource with ID, name, quantity and named user properties.
package ilog.views.gantt.model.general;

import ilog.views.gantt.event.ResourceEvent;
import ilog.views.gantt.model.IlvAbstractResource;
import ilog.views.gantt.property.IlvUserPropertyHolder;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class IlvGeneralResource extends IlvAbstractResource implements IlvUserPropertyHolder {
    private String id;
    private String name;
    private float quantity;
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public IlvGeneralResource(String id, String name) {
        this(id, name, 1f);
    }

    public IlvGeneralResource(String id, String name, float quantity) {
        this.id = id;
        this.name = name;
        this.quantity = quantity;
    }

    public String getID() { return id; }

    public void setID(String id) {
        this.id = id;
        fireChanged(new ResourceEvent(this));
    }

    public String getName() { return name; }

    public void setName(String name) {
        this.name = name;
        fireChanged(new ResourceEvent(this));
    }

    public float getQuantity() { return quantity; }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
        fireChanged(new ResourceEvent(this));
    }

    public Object getProperty(String name) { return properties.get(name); }

    public void setProperty(String name, Object value) {
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
        fireChanged(new ResourceEvent(this));
    }

    public Collection<String> getPropertyNames() {
        return Collections.unmodifiableCollection(properties.keySet());
    }

    public java.util.Iterator<String> propertyNameIterator() { return getPropertyNames().iterator(); }

    public boolean isUserProperty(String name) { return properties.containsKey(name); }
}
