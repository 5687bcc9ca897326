// Stand-in for the chart library core: IlvGraphicUtil (plain body).
package ilog.views.chart.util;

public class IlvGraphicUtil {
}
