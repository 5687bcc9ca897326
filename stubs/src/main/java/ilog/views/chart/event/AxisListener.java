// Stand-in for the chart library core: AxisListener (plain body).
package ilog.views.chart.event;

public interface AxisListener {
}
