// Stand-in for the chart library core: IlvPanAction (plain body).
package ilog.views.chart.servlet;

public class IlvPanAction {
}
