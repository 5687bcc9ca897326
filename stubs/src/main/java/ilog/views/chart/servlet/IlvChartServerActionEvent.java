// Stand-in for the chart library core: IlvChartServerActionEvent (plain body).
package ilog.views.chart.servlet;

public class IlvChartServerActionEvent {
}
