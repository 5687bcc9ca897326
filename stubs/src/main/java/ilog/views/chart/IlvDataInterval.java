// Stand-in for the chart library core: IlvDataInterval (plain body).
package ilog.views.chart;

public class IlvDataInterval {
}
