// Stand-in for the schedule charts: a schedule data chart with one data set per resource row.
package ilog.views.schedule;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.renderer.IlvStairChartRenderer;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.event.SelectionListener;
import ilog.views.schedule.data.IlvReservationDataPolicy;
import ilog.views.schedule.data.IlvResourceDataSet;

public class IlvResourceDataChart extends IlvScheduleDataChart {
    // the main renderer, the policy of the data sets, the legend's place
    private final IlvStairChartRenderer renderer = new IlvStairChartRenderer();
    private IlvReservationDataPolicy reservationDataPolicy;
    private String legendPosition;
    private final SelectionListener selectionListener = e -> refreshDataSets();

    public IlvResourceDataChart() { addRenderer(renderer); }

    public IlvResourceDataSet createDataSet(IlvResource resource, IlvReservationDataPolicy policy) {
        return new IlvResourceDataSet(this, getGanttModel(), resource, policy);
    }

    public IlvChartRenderer getRenderer() { return renderer; }

    public IlvReservationDataPolicy getReservationDataPolicy() { return reservationDataPolicy; }

    public void setReservationDataPolicy(IlvReservationDataPolicy policy) { reservationDataPolicy = policy; }

    public String getLegendPosition() { return legendPosition; }

    public void setLegendPosition(String position) { legendPosition = position; }

    /** Shows the data of the resources selected in the schedule chart it follows. */
    @Override
    public void syncGanttModel(IlvScheduleChart chart, int mode) {
        if (getSyncedChart() != null) getSyncedChart().removeSelectionListener(selectionListener);
        super.syncGanttModel(chart, mode);
        chart.addSelectionListener(selectionListener);
        refreshDataSets();
    }

    @Override
    public void unsyncGanttModel() {
        if (getSyncedChart() != null) getSyncedChart().removeSelectionListener(selectionListener);
        super.unsyncGanttModel();
    }

    /** One data set (createDataSet with the chart's policy) per resource selected in the synced chart. */
    protected void refreshDataSets() {
        IlvDefaultDataSource source = new IlvDefaultDataSource();
        renderer.setDataSource(source);
        if (getSyncedChart() == null) return;
        for (IlvResource r : getSyncedChart().getSelectedResources()) {
            IlvResourceDataSet set = createDataSet(r, reservationDataPolicy);
            if (set != null) source.addDataSet(set);
        }
    }
}
