// Stand-in for the chart library core: IlvDataRenderingHint (plain body).
package ilog.views.chart.graphic;

public class IlvDataRenderingHint {
}
