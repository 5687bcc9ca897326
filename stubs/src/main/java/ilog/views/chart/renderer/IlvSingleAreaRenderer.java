// Stand-in for the chart library core: an area renderer of one data set.
package ilog.views.chart.renderer;

public class IlvSingleAreaRenderer extends IlvSinglePolylineRenderer {
}
