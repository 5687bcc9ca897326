// Stand-in for the chart library core: IlvChartServerAction (plain body).
package ilog.views.chart.servlet;

public interface IlvChartServerAction {
}
