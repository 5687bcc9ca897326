// Stand-in for the chart library core: a scatter renderer of one data set.
package ilog.views.chart.renderer;

public class IlvSingleScatterRenderer extends IlvSingleChartRenderer {
}
