// Stand-in for the chart library core: AxisRangeEvent (plain body).
package ilog.views.chart.event;

public class AxisRangeEvent {
}
