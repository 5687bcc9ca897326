// Stand-in for the chart library core: IlvChartInteractorFunction (plain body).
package ilog.views.chart.styling.function;

public class IlvChartInteractorFunction {
}
