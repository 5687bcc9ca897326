// Stand-in for the chart library core: IlvDefaultDataRenderingHint (plain body).
package ilog.views.chart.graphic;

public class IlvDefaultDataRenderingHint {
}
