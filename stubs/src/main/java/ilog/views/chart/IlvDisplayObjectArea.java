// Stand-in for the chart library core: IlvDisplayObjectArea (plain body).
package ilog.views.chart;

public class IlvDisplayObjectArea {
}
