// Stand-in for the request of a server action on a chart: IlvChartServerActionEvent.
package ilog.views.chart.servlet;

import ilog.views.chart.IlvChart;
import ilog.views.util.servlet.IlvServerActionEvent;
import javax.servlet.http.HttpServletRequest;

public class IlvChartServerActionEvent extends IlvServerActionEvent {
    private final IlvChart chart;
    private final Object support;
    public IlvChartServerActionEvent(Object support, HttpServletRequest request, IlvChart chart, String actionName, String[] params) {
        super(request, actionName, params);
        this.support = support;
        this.chart = chart;
    }
    public IlvChart getChart() { return chart; }
}
