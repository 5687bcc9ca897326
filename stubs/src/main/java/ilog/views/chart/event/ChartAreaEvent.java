// Stand-in for the chart library core: ChartAreaEvent (plain body).
package ilog.views.chart.event;

public class ChartAreaEvent {
}
