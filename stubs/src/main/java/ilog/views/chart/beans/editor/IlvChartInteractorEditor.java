// Stand-in for the chart library core: IlvChartInteractorEditor (plain body).
package ilog.views.chart.beans.editor;

public class IlvChartInteractorEditor {
}
