// Stand-in for the chart library core: IlvIMapArea (plain body).
package ilog.views.chart.servlet;

public class IlvIMapArea {
}
