// Stand-in for the chart library core: IlvServletRequestParameters (plain body).
package ilog.views.chart.servlet;

public class IlvServletRequestParameters {
}
