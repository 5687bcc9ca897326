// Stand-in for the chart library core: a named event type.
package ilog.views.util.event;

public class IlvEventType implements java.io.Serializable {
    private final String name;
    public IlvEventType(String name) { this.name = name; }
    public String getName() { return name; }
    public String toString() { return name; }
}
