// Stand-in for the chart library core: IlvIMapAttributes (plain body).
package ilog.views.chart.servlet;

public class IlvIMapAttributes {
}
