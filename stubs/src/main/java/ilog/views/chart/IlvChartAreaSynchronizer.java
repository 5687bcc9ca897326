// Stand-in for the chart library core: ties a chart's x axis to a Gantt sheet's time window (this stand-in keeps nothing).
package ilog.views.chart;

import javax.swing.JComponent;

public final class IlvChartAreaSynchronizer {
    private IlvChartAreaSynchronizer() { }

    public static void synchronize(IlvChart chart, JComponent component) { }

    public static void unSynchronize(IlvChart chart) { }
}
