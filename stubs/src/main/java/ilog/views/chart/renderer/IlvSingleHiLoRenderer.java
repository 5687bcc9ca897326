// Stand-in for the chart library core: a high-low renderer of one data set.
package ilog.views.chart.renderer;

public class IlvSingleHiLoRenderer extends IlvSingleChartRenderer {
}
