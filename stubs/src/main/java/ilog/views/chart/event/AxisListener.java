// Stand-in for the listener of an axis: AxisListener.
package ilog.views.chart.event;

public interface AxisListener extends java.util.EventListener {
    void axisRangeChanged(AxisRangeEvent evt);
    void axisChanged(AxisChangeEvent evt);
}
