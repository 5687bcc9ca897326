// Stand-in for the chart library core: IlvMathUtil (plain body).
package ilog.views.chart.util.internal;

public class IlvMathUtil {
}
