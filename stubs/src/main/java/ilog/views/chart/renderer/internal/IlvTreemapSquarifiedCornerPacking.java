// Stand-in for the chart library core: IlvTreemapSquarifiedCornerPacking (plain body).
package ilog.views.chart.renderer.internal;

public class IlvTreemapSquarifiedCornerPacking {
}
