// Stand-in for the schedule charts: a chart of values over time for the rows of a Gantt model (built on the chart
// library's IlvChart stand-in); its time window can follow a Gantt chart.
package ilog.views.schedule;

import ilog.views.chart.IlvChart;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.scale.IlvTimeScale;
import java.util.Date;

public class IlvScheduleDataChart extends IlvChart {
    private IlvGanttModel ganttModel;
    private Date visibleTime = new Date();
    private IlvDuration visibleDuration = IlvDuration.ONE_WEEK;
    private final IlvTimeScale timeScale = new ilog.views.gantt.scale.IlvGanttTimeScale(); // with its year..hour rows
    private boolean yScaleVisible = true;
    private boolean legendVisible;
    private Object xGrid;
    private IlvScheduleChart syncedChart;

    public IlvScheduleDataChart() { }

    public IlvGanttModel getGanttModel() { return ganttModel; }

    public void setGanttModel(IlvGanttModel model) { ganttModel = model; }

    public Date getVisibleTime() { return visibleTime; }

    public IlvDuration getVisibleDuration() { return visibleDuration; }

    public IlvTimeInterval getVisibleInterval() { return new IlvTimeInterval(visibleTime, visibleDuration); }

    public void setVisibleInterval(Date time, IlvDuration duration) {
        visibleTime = time;
        visibleDuration = duration;
        repaint();
    }

    public IlvTimeScale getTimeScale() { return timeScale; }

    public boolean isYScaleVisible() { return yScaleVisible; }

    public void setYScaleVisible(boolean visible) { yScaleVisible = visible; }

    public boolean isLegendVisible() { return legendVisible; }

    public void setLegendVisible(boolean visible) { legendVisible = visible; }

    public Object getXGrid() { return xGrid; }

    public void setXGrid(Object grid) { xGrid = grid; }

    /** Takes the time window of a Gantt chart. */
    public void syncXAxis(IlvHierarchyChart chart) { setVisibleInterval(chart.getVisibleTime(), chart.getVisibleDuration()); }

    /** Shows the model of a schedule chart (the mode is not used by this stand-in). */
    public void syncGanttModel(IlvScheduleChart chart, int mode) {
        syncedChart = chart;
        setGanttModel(chart.getGanttModel());
    }

    public void unsyncGanttModel() { syncedChart = null; }

    public IlvScheduleChart getSyncedChart() { return syncedChart; }
}
