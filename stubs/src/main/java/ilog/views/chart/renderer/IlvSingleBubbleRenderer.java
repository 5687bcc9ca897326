// Stand-in for the chart library core: a bubble renderer of one data set.
package ilog.views.chart.renderer;

public class IlvSingleBubbleRenderer extends IlvSingleScatterRenderer {
}
