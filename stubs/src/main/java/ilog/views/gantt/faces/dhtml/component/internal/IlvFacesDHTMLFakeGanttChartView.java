// Stand-in for the Gantt DHTML faces components: a view made on the server side for an action, around an existing Gantt chart.
package ilog.views.gantt.faces.dhtml.component.internal;

import ilog.views.gantt.faces.component.IlvFacesGanttChartView;

public class IlvFacesDHTMLFakeGanttChartView extends IlvFacesGanttChartView {
    public IlvFacesDHTMLFakeGanttChartView() { }
}
