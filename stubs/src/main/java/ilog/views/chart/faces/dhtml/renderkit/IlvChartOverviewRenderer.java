// Stand-in for the chart library core: IlvChartOverviewRenderer (plain body).
package ilog.views.chart.faces.dhtml.renderkit;

public class IlvChartOverviewRenderer {
}
