// Stand-in for the chart library core: IlvChartFakeSelectInteractor (plain body).
package ilog.views.chart.faces.dhtml.interactor.internal;

public class IlvChartFakeSelectInteractor {
}
