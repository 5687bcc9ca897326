// Stand-in for the Gantt core: an object that keeps named user properties.
package ilog.views.gantt.property;

import java.util.Collection;

public interface IlvUserPropertyHolder {
    Object getProperty(String name);
    void setProperty(String name, Object value);
    Collection<String> getPropertyNames();
    java.util.Iterator<String> propertyNameIterator();
    boolean isUserProperty(String name);
}
