// Stand-in for the chart library core: IlvAxis (plain body).
package ilog.views.chart;

public class IlvAxis {
}
