// Stand-in for the name and properties of a data set: IlvAbstractDataSet.
package ilog.views.chart.data;

import java.util.HashMap;
import java.util.Map;

public abstract class IlvAbstractDataSet implements IlvDataSet {
    private String name;
    private final Map<Object, Object> properties = new HashMap<Object, Object>();
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    private Double undefValue;
    public Double getUndefValue() { return undefValue; }
    public void setUndefValue(Double undefValue) { this.undefValue = undefValue; }
    public boolean isEditable() { return false; }
    /** Whether the x values never decrease. */
    public boolean isXValuesSorted() {
        for (int i = 1; i < getDataCount(); i++) if (getXData(i) < getXData(i - 1)) return false;
        return true;
    }
    /** The range of the x values of all points, those whose y is the undefined value included (null when there are none). */
    public ilog.views.chart.IlvDataInterval getXRangeIncludingUndefinedPoints() {
        if (getDataCount() == 0) return null;
        double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < getDataCount(); i++) { min = Math.min(min, getXData(i)); max = Math.max(max, getXData(i)); }
        return new ilog.views.chart.IlvDataInterval(min, max);
    }
    public String getDataLabel(int index) { return null; }
    public IlvDataPoints getData() {
        int n = getDataCount();
        IlvDataPoints p = new IlvDataPoints(this);
        for (int i = 0; i < n; i++) p.add(getXData(i), getYData(i), i);
        return p;
    }
    public Object getProperty(Object key) { return properties.get(key); }
    /**
     * fireEvent is ignored here; the library fires a property event when it is true.
     */
    public void putProperty(Object key, Object value, boolean fireEvent) {
        if (value == null) properties.remove(key); else properties.put(key, value);
    }
    public String toString() { return name != null ? name : super.toString(); }
}
