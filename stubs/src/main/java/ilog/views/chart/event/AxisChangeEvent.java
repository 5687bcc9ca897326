// Stand-in for the chart library core: AxisChangeEvent (plain body).
package ilog.views.chart.event;

public class AxisChangeEvent {
}
