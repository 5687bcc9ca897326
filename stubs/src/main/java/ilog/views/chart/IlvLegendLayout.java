// Stand-in for the chart library core: IlvLegendLayout (plain body).
package ilog.views.chart;

public class IlvLegendLayout {
}
