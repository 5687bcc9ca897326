// Stand-in for the Gantt faces components: the faces view of a Gantt chart.
package ilog.views.gantt.faces.component;

import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvHierarchyChart;

public class IlvFacesGanttChartView extends IlvFacesHierarchyChartView {
    public IlvFacesGanttChartView() { }

    @Override protected IlvHierarchyChart createChart() { return new IlvGanttChart(); }
}
