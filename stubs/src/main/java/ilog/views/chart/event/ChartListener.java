// Stand-in for the chart library core: ChartListener (plain body).
package ilog.views.chart.event;

public interface ChartListener {
}
