// Stand-in for the chart library core: IlvChartHitmapDefinition (plain body).
package ilog.views.chart.servlet;

public class IlvChartHitmapDefinition {
}
