// Stand-in for the chart library core: a change of an axis.
package ilog.views.chart.event;

public class AxisChangeEvent extends java.util.EventObject {
    public AxisChangeEvent(Object axis) { super(axis); }
}
