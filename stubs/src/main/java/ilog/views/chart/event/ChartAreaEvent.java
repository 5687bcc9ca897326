// Stand-in for the chart library core: a change of a chart's area.
package ilog.views.chart.event;

public class ChartAreaEvent extends java.util.EventObject {
    public ChartAreaEvent(Object chart) { super(chart); }
}
