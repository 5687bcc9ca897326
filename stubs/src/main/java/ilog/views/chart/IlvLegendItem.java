// Stand-in for the chart library core: IlvLegendItem (plain body).
package ilog.views.chart;

public class IlvLegendItem {
}
