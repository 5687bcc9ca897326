// Stand-in for the panel that customizes the style sheet of a chart: IlvChartCSSCustomizerPanel.
package ilog.views.chart.customizer.swing;

import ilog.views.chart.IlvChart;
import javax.swing.JPanel;

public class IlvChartCSSCustomizerPanel extends JPanel {
    private IlvChart chart;
    public IlvChartCSSCustomizerPanel() {}
    public IlvChart getChart() { return chart; }
    public void setChart(IlvChart chart) { this.chart = chart; }
}
