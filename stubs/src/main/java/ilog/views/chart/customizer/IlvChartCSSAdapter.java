// Stand-in for the chart library core: IlvChartCSSAdapter (plain body).
package ilog.views.chart.customizer;

public class IlvChartCSSAdapter {
}
