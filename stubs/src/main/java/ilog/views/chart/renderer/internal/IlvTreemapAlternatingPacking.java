// Stand-in for the chart library core: IlvTreemapAlternatingPacking (plain body).
package ilog.views.chart.renderer.internal;

public class IlvTreemapAlternatingPacking {
}
