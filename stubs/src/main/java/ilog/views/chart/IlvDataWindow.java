// Stand-in for the chart library core: IlvDataWindow (plain body).
package ilog.views.chart;

public class IlvDataWindow {
}
