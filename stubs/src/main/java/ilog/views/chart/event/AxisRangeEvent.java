// Stand-in for the chart library core: a change of the range of an axis.
package ilog.views.chart.event;

import ilog.views.chart.IlvAxis;

public class AxisRangeEvent extends java.util.EventObject {
    private final double newMin, newMax;
    private final boolean visibleRange, changed;
    public AxisRangeEvent(IlvAxis axis, double newMin, double newMax, boolean visibleRange, boolean changed) {
        super(axis);
        this.newMin = newMin; this.newMax = newMax; this.visibleRange = visibleRange; this.changed = changed;
    }
    public IlvAxis getAxis() { return (IlvAxis) getSource(); }
    public double getNewMin() { return newMin; }
    public double getNewMax() { return newMax; }
    public boolean isVisibleRangeEvent() { return visibleRange; }
    public boolean isChangedEvent() { return changed; }
}
