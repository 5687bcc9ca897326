// Stand-in for the Gantt core: an activity with named user properties; property changes are reported through the model.
package ilog.views.gantt.model.general;

import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.model.IlvSimpleActivity;
import ilog.views.gantt.property.IlvUserPropertyHolder;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class IlvGeneralActivity extends IlvSimpleActivity implements IlvUserPropertyHolder {
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public IlvGeneralActivity(String id, String name, IlvTimeInterval interval) {
        super(id, name, interval);
    }

    public IlvGeneralActivity(String id, String name, Date start, Date end) {
        super(id, name, start, end);
    }

    public Object getProperty(String name) {
        // the built-in properties by their names, as the Gantt core's general activity answers them
        if ("startTime".equals(name) && !properties.containsKey(name)) {
            return getStartTime();
        }
        if ("endTime".equals(name) && !properties.containsKey(name)) {
            return getEndTime();
        }
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        // a built-in time property sets the activity's time
        if (("startTime".equals(name) || "endTime".equals(name)) && value instanceof Date && !properties.containsKey(name)) {
            if ("startTime".equals(name)) {
                setStartTime((Date) value);
            } else {
                setEndTime((Date) value);
            }
            return;
        }
        Object old = properties.get(name);
        if (!fireAboutToChange(new ActivityUserPropertyEvent(this, name, old, value, true))) {
            return;
        }
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
        fireChanged(new ActivityUserPropertyEvent(this, name, old, value, false));
    }

    public Collection<String> getPropertyNames() {
        return Collections.unmodifiableCollection(properties.keySet());
    }

    public java.util.Iterator<String> propertyNameIterator() { return getPropertyNames().iterator(); }

    public boolean isUserProperty(String name) { return properties.containsKey(name); }
}
