// Stand-in for the chart library core: IlvHandlesSelectionStyle (plain body).
package ilog.views.chart.util;

public class IlvHandlesSelectionStyle {
}
