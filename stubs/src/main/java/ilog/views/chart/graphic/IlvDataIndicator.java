// Stand-in for the chart library core: IlvDataIndicator (plain body).
package ilog.views.chart.graphic;

public class IlvDataIndicator {
}
