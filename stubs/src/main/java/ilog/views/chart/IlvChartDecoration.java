// Stand-in for the chart library core: a decoration drawn on a chart (draws nothing).
package ilog.views.chart;

public class IlvChartDecoration {
}
