// Stand-in for the chart library core: IlvDataModelStyle (plain body).
package ilog.views.chart.styling;

public class IlvDataModelStyle {
}
