// Stand-in for the chart library core: IlvTreemapGraphicObject (plain body).
package ilog.views.chart.renderer.internal;

public class IlvTreemapGraphicObject {
}
