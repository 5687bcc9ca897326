// Stand-in for the name and properties of a data set: IlvAbstractDataSet.
package ilog.views.chart.data;

import java.util.HashMap;
import java.util.Map;

public abstract class IlvAbstractDataSet implements IlvDataSet {
    private String name;
    private final Map<Object, Object> properties = new HashMap<Object, Object>();
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDataLabel(int index) { return null; }
    public IlvDataPoints getData() {
        int n = getDataCount();
        IlvDataPoints p = new IlvDataPoints(this);
        for (int i = 0; i < n; i++) p.add(getXData(i), getYData(i), i);
        return p;
    }
    public Object getProperty(Object key) { return properties.get(key); }
    public void putProperty(Object key, Object value, boolean fireEvent) {
        if (value == null) properties.remove(key); else properties.put(key, value);
    }
    public String toString() { return name != null ? name : super.toString(); }
}
