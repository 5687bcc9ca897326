// Stand-in for the chart library core: IlvLegend (plain body).
package ilog.views.chart;

public class IlvLegend {
}
