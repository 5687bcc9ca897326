// Stand-in for the chart library core: a bar renderer of one data set.
package ilog.views.chart.renderer;

public class IlvSingleBarRenderer extends IlvSingleChartRenderer {
}
