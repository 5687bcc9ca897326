// Stand-in for the schedule charts: the data set of one resource of a Gantt model.
package ilog.views.schedule.data;

import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvResource;
import ilog.views.schedule.IlvResourceDataChart;

public class IlvResourceDataSet extends IlvDefaultDataSet {
    private final IlvResourceDataChart chart;
    private final IlvGanttModel model;
    private final IlvResource resource;
    private final IlvReservationDataPolicy policy;

    public IlvResourceDataSet(IlvResourceDataChart chart, IlvGanttModel model, IlvResource resource, IlvReservationDataPolicy policy) {
        super(resource == null ? null : resource.getName());
        this.chart = chart;
        this.model = model;
        this.resource = resource;
        this.policy = policy;
    }

    public IlvResourceDataChart getChart() { return chart; }

    public IlvGanttModel getGanttModel() { return model; }

    public IlvResource getResource() { return resource; }

    public IlvReservationDataPolicy getDataPolicy() { return policy; }
}
