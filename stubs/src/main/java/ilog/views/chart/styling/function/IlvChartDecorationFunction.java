// Stand-in for the chart library core: IlvChartDecorationFunction (plain body).
package ilog.views.chart.styling.function;

public class IlvChartDecorationFunction {
}
