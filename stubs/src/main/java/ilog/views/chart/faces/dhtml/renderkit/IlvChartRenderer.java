// Stand-in for the chart library core: IlvChartRenderer (plain body).
package ilog.views.chart.faces.dhtml.renderkit;

public class IlvChartRenderer {
}
