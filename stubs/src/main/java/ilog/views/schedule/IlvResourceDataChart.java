// Stand-in for the schedule charts: a schedule data chart with one data set per resource row.
package ilog.views.schedule;

import ilog.views.gantt.IlvResource;
import ilog.views.schedule.data.IlvReservationDataPolicy;
import ilog.views.schedule.data.IlvResourceDataSet;

public class IlvResourceDataChart extends IlvScheduleDataChart {
    public IlvResourceDataChart() { }

    public IlvResourceDataSet createDataSet(IlvResource resource, IlvReservationDataPolicy policy) {
        return new IlvResourceDataSet(this, getGanttModel(), resource, policy);
    }
}
