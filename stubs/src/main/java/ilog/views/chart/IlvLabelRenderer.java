// Stand-in for the chart library core: IlvLabelRenderer (plain body).
package ilog.views.chart;

public class IlvLabelRenderer {
}
