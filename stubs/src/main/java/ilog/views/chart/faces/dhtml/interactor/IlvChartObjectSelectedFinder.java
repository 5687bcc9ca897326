// Stand-in for the chart library core: IlvChartObjectSelectedFinder (plain body).
package ilog.views.chart.faces.dhtml.interactor;

public class IlvChartObjectSelectedFinder {
}
