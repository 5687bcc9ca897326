// Stand-in for the chart library core: IlvParameterException (plain body).
package ilog.views.chart.servlet;

public class IlvParameterException {
}
