// Stand-in for the chart library core: IlvChartAreaAccessible (plain body).
package ilog.views.chart.accessibility;

public class IlvChartAreaAccessible {
}
