// Stand-in for the image-map tags of a chart (the stand-in chart has no areas): IlvImageMapBuilder.
package ilog.views.chart.servlet;

import ilog.views.chart.IlvChart;

public class IlvImageMapBuilder {
    private final IlvChart chart;
    public IlvImageMapBuilder(IlvChart chart) { this.chart = chart; }
    public String[] getRendererTags(IlvIMapDefinition definition) { return new String[0]; }
    public String[] getLegendItemTags(IlvIMapDefinition definition) { return new String[0]; }
}
