// Stand-in for the chart library core: IlvLocalZoomAxisTransformer (plain body).
package ilog.views.chart;

public class IlvLocalZoomAxisTransformer {
}
