// Stand-in for the chart library core: IlvChartCSSCustomizerPanel (plain body).
package ilog.views.chart.customizer.swing;

public class IlvChartCSSCustomizerPanel {
}
