// Stand-in for the chart library core: IlvDisplayPoint (plain body).
package ilog.views.chart;

public class IlvDisplayPoint {
}
