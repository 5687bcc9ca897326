// Stand-in for the chart library core: IlvAccessibleDataObject (plain body).
package ilog.views.chart.accessibility;

public class IlvAccessibleDataObject {
}
