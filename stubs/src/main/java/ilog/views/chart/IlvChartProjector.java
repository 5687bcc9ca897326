// Stand-in for the chart library core: IlvChartProjector (plain body).
package ilog.views.chart;

public class IlvChartProjector {
}
