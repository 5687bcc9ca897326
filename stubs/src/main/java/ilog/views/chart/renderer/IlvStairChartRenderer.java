// Stand-in for the chart library core: the stair renderer of a chart's data sets (keeps its data source and styles; draws nothing).
package ilog.views.chart.renderer;

import ilog.views.chart.IlvChartRenderer;

public class IlvStairChartRenderer extends IlvChartRenderer {
    private boolean autoTransparency;

    public IlvStairChartRenderer() { }

    public boolean isAutoTransparency() { return autoTransparency; }

    public void setAutoTransparency(boolean autoTransparency) { this.autoTransparency = autoTransparency; }
}
