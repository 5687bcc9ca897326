// Stand-in for the chart library core: IlvDataObjectStyle (plain body).
package ilog.views.chart.styling;

public class IlvDataObjectStyle {
}
