// Stand-in for the views framework: a named property of a graphic holding one value.
package ilog.views.io;

import java.io.Serializable;

public class IlvSingleValueNamedProperty implements Serializable {
    private final String name;
    private Object value;

    public IlvSingleValueNamedProperty(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }

    public Object getValue() { return value; }

    public void setValue(Object value) { this.value = value; }
}
