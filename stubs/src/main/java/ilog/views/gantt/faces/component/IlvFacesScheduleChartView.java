// Stand-in for the Gantt faces components: the faces view of a schedule chart.
package ilog.views.gantt.faces.component;

import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvScheduleChart;

public class IlvFacesScheduleChartView extends IlvFacesHierarchyChartView {
    public IlvFacesScheduleChartView() { }

    @Override protected IlvHierarchyChart createChart() { return new IlvScheduleChart(); }
}
