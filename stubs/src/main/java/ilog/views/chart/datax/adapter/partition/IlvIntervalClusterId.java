// Stand-in for the group of the values inside [lower, upper): IlvIntervalClusterId.
package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;

public class IlvIntervalClusterId extends IlvColumnValueClusterId implements Comparable {
    private final double lower, upper;
    public IlvIntervalClusterId(IlvObjectModelWithColumns model, IlvDataColumnInfo column, double lower, double upper) {
        super(model, column);
        this.lower = lower;
        this.upper = upper;
    }
    public double getLowerBound() { return lower; }
    public double getUpperBound() { return upper; }
    public boolean equals(Object o) {
        return super.equals(o) && ((IlvIntervalClusterId) o).lower == lower && ((IlvIntervalClusterId) o).upper == upper;
    }
    public int hashCode() { return super.hashCode() + Double.hashCode(lower); }
    public int compareTo(Object o) { return Double.compare(lower, ((IlvIntervalClusterId) o).lower); }
    public String toString() {
        return "[" + (lower == Double.NEGATIVE_INFINITY ? "-\u221e" : Double.toString(lower)) + ", "
             + (upper == Double.POSITIVE_INFINITY ? "+\u221e" : Double.toString(upper)) + ")";
    }
}
