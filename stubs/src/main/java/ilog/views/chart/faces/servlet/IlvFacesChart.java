// Stand-in for the chart a faces chart servlet keeps in the session: IlvFacesChart.
package ilog.views.chart.faces.servlet;

import ilog.views.chart.IlvChart;

public class IlvFacesChart extends IlvChart {
    public IlvFacesChart() { setOpaque(true); }
}
