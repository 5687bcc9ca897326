// Stand-in for the overview chart of a faces chart: IlvFacesChartOverview.
package ilog.views.chart.faces.servlet;

import ilog.views.chart.IlvChart;

public class IlvFacesChartOverview extends IlvChart {
    private final IlvChart chart;
    public IlvFacesChartOverview(IlvChart chart) { this.chart = chart; setOpaque(true); }
    public IlvChart getMainChart() { return chart; }
}
