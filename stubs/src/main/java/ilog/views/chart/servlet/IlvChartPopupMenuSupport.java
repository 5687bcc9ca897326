// Stand-in for the popup menus of a chart servlet: IlvChartPopupMenuSupport.
package ilog.views.chart.servlet;

import ilog.views.util.servlet.IlvPopupMenuServletSupport;

public class IlvChartPopupMenuSupport extends IlvPopupMenuServletSupport {
    private final IlvChartServletSupport support;
    public IlvChartPopupMenuSupport(IlvChartServletSupport support) { this.support = support; }
}
