// Stand-in for the legend a faces chart servlet keeps in the session: IlvFacesChartLegend.
package ilog.views.chart.faces.servlet;

import ilog.views.chart.IlvLegend;

public class IlvFacesChartLegend extends IlvLegend {
    public IlvFacesChartLegend() {}
}
