// Stand-in for the chart library core: IlvTextRenderer (plain body).
package ilog.views.chart.internal;

public class IlvTextRenderer {
}
