// Stand-in for the chart library core: IlvDoublePoints (plain body).
package ilog.views.chart;

public class IlvDoublePoints {
}
