// Stand-in for the chart library core: IlvCoordinateSystem (plain body).
package ilog.views.chart;

public class IlvCoordinateSystem {
}
