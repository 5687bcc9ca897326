// Stand-in for the chart library core: an axis of a chart: its data range and visible range.
package ilog.views.chart;

import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.AxisRangeEvent;
import java.util.ArrayList;
import java.util.List;

public class IlvAxis {
    private final boolean xAxis;
    private double dataMin = 0, dataMax = 1, visibleMin = 0, visibleMax = 1;
    private final List<AxisListener> listeners = new ArrayList<AxisListener>();
    public IlvAxis(boolean xAxis) { this.xAxis = xAxis; }
    public boolean isXAxis() { return xAxis; }
    public double getDataMin() { return dataMin; }
    public double getDataMax() { return dataMax; }
    public void setDataRange(double min, double max) { dataMin = min; dataMax = max; }
    public IlvDataInterval getDataRange() { return new IlvDataInterval(dataMin, dataMax); }
    public double getVisibleMin() { return visibleMin; }
    public IlvDataInterval getVisibleRange() { return new IlvDataInterval(visibleMin, visibleMax); }
    public double getVisibleMax() { return visibleMax; }
    public void setVisibleRange(double min, double max) {
        visibleMin = min; visibleMax = max;
        AxisRangeEvent e = new AxisRangeEvent(this, min, max, true, true);
        for (AxisListener l : new ArrayList<AxisListener>(listeners)) l.axisRangeChanged(e);
    }
    /**
     * Passing false does nothing here, and true copies the data range only once; in the library
     * the visible range keeps following later data range changes.
     */
    public void setAutoVisibleRange(boolean auto) { if (auto) setVisibleRange(dataMin, dataMax); }
    public void addAxisListener(AxisListener l) { listeners.add(l); }
    public void removeAxisListener(AxisListener l) { listeners.remove(l); }
}
