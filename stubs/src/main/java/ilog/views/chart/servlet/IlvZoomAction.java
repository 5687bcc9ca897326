// Stand-in for the chart library core: IlvZoomAction (plain body).
package ilog.views.chart.servlet;

public class IlvZoomAction {
}
