// Stand-in for the chart library core: a pie renderer of one data set.
package ilog.views.chart.renderer;

public class IlvSinglePieRenderer extends IlvSingleChartRenderer {
}
