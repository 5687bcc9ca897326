// Stand-in for the Gantt faces components: kept in the session beside a chart; drops the chart's model when the session ends.
package ilog.views.gantt.faces.component.internal;

import ilog.views.gantt.IlvHierarchyChart;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class IlvFacesHierarchyChartCleaner implements HttpSessionBindingListener {
    private final transient IlvHierarchyChart chart;

    public IlvFacesHierarchyChartCleaner(IlvHierarchyChart chart) { this.chart = chart; }

    public void valueBound(HttpSessionBindingEvent event) { }

    public void valueUnbound(HttpSessionBindingEvent event) {
        if (chart != null) {
            chart.setGanttModel(null);
        }
    }
}
