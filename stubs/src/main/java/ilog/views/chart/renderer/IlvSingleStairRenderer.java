// Stand-in for the chart library core: a stair renderer of one data set.
package ilog.views.chart.renderer;

public class IlvSingleStairRenderer extends IlvSingleAreaRenderer {
}
