// Stand-in for the chart library core: IlvIMapDefinition (plain body).
package ilog.views.chart.servlet;

public class IlvIMapDefinition {
}
