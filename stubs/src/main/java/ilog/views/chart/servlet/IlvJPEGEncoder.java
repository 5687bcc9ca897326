// Stand-in for the chart library core: IlvJPEGEncoder (plain body).
package ilog.views.chart.servlet;

public class IlvJPEGEncoder {
}
