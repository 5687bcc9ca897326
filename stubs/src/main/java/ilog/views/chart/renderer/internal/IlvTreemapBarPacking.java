// Stand-in for the chart library core: IlvTreemapBarPacking (plain body).
package ilog.views.chart.renderer.internal;

public class IlvTreemapBarPacking {
}
