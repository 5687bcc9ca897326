// Stand-in for the chart library core: IlvChartHitmapAccumulator (plain body).
package ilog.views.chart.servlet;

public class IlvChartHitmapAccumulator {
}
