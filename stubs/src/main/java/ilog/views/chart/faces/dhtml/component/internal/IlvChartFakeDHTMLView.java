// Stand-in for the chart library core: IlvChartFakeDHTMLView (plain body).
package ilog.views.chart.faces.dhtml.component.internal;

public class IlvChartFakeDHTMLView {
}
