// Stand-in for the chart library core: an interval [min, max] of data values.
package ilog.views.chart;

public class IlvDataInterval implements java.io.Serializable {
    public double min, max;
    public IlvDataInterval() {}
    public IlvDataInterval(double min, double max) { this.min = min; this.max = max; }
    public IlvDataInterval(IlvDataInterval other) { this(other.min, other.max); }
    public double getMin() { return min; }
    public double getMax() { return max; }
    public void setMin(double min) { this.min = min; }
    public void setMax(double max) { this.max = max; }
    public double getLength() { return max - min; }
    public String toString() { return "[" + min + ", " + max + "]"; }
}
