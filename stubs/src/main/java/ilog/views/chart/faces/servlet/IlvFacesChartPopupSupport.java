// Stand-in for the popup menus of a faces chart servlet: IlvFacesChartPopupSupport.
package ilog.views.chart.faces.servlet;

import ilog.views.chart.servlet.IlvChartPopupMenuSupport;

public class IlvFacesChartPopupSupport extends IlvChartPopupMenuSupport {
    public IlvFacesChartPopupSupport(IlvFacesChartServletSupport support) { super(support); }
}
