// Stand-in for the Gantt DHTML faces components: a view made on the server side for an action, around an existing schedule chart.
package ilog.views.gantt.faces.dhtml.component.internal;

import ilog.views.gantt.faces.component.IlvFacesScheduleChartView;

public class IlvFacesDHTMLFakeScheduleChartView extends IlvFacesScheduleChartView {
    public IlvFacesDHTMLFakeScheduleChartView() { }
}
