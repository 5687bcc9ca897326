// Stand-in for the select interactor built on the server side for a select action: IlvChartFakeSelectInteractor.
package ilog.views.chart.faces.dhtml.interactor.internal;

import ilog.views.faces.dhtml.interactor.IlvObjectSelectInteractor;

public class IlvChartFakeSelectInteractor extends IlvObjectSelectInteractor {
}
