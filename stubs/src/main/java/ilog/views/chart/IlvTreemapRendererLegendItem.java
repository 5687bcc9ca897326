// Stand-in for the chart library core: a legend entry of a treemap, with its color.
package ilog.views.chart;

import java.awt.Color;

public class IlvTreemapRendererLegendItem extends IlvLegendItem {
    private final IlvChartRenderer renderer;
    private Color color;
    public IlvTreemapRendererLegendItem(IlvChartRenderer renderer) { this.renderer = renderer; }
    public Color getColor() { return color; }
    public void setColor(Color color) { this.color = color; }
}
