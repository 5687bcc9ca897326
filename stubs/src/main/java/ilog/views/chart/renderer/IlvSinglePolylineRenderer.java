// Stand-in for the chart library core: a polyline renderer of one data set.
package ilog.views.chart.renderer;

public class IlvSinglePolylineRenderer extends IlvSingleChartRenderer {
}
