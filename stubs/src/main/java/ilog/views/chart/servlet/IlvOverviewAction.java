// Stand-in for the chart library core: IlvOverviewAction (plain body).
package ilog.views.chart.servlet;

public class IlvOverviewAction {
}
