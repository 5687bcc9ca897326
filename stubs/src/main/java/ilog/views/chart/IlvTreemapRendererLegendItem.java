// Stand-in for the chart library core: IlvTreemapRendererLegendItem (plain body).
package ilog.views.chart;

public class IlvTreemapRendererLegendItem {
}
