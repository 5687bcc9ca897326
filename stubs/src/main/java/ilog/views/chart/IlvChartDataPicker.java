// Stand-in for the chart library core: IlvChartDataPicker (plain body).
package ilog.views.chart;

public class IlvChartDataPicker {
}
