// Stand-in for the chart view built on the server side for a select action: IlvChartFakeDHTMLView.
package ilog.views.chart.faces.dhtml.component.internal;

import ilog.views.chart.faces.dhtml.component.IlvChartDHTMLView;

public class IlvChartFakeDHTMLView extends IlvChartDHTMLView {
}
