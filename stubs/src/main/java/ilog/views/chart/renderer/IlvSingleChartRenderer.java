// Stand-in for the chart library core: a renderer of one data set.
package ilog.views.chart.renderer;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvStyle;

public class IlvSingleChartRenderer extends IlvChartRenderer {
    private IlvStyle style;
    public IlvSingleChartRenderer() {}
    public IlvSingleChartRenderer(IlvStyle style) { this.style = style; }
    public IlvStyle getStyle() { return style; }
    public void setStyle(IlvStyle style) { this.style = style; }
}
