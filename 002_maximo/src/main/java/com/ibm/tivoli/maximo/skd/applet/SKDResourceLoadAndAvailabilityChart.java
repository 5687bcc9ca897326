package com.ibm.tivoli.maximo.skd.applet;

import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvScheduleChart;
import ilog.views.schedule.IlvResourceDataChart;

/**
 * The load and availability chart under a resource table: it follows the resource chart's rows
 * (sync) and the work chart's visible time, and reads the window's model.
 */
public class SKDResourceLoadAndAvailabilityChart extends IlvResourceDataChart
{
	private static final long serialVersionUID = 1L;

	private final IlvScheduleChart resourceChart;

	private final IlvGanttChart ganttChart;

	private final ResourceViewStyleResolver styleResolver;

	private AppletGanttModel appletGanttModel;

	public SKDResourceLoadAndAvailabilityChart(IlvScheduleChart resourceChart, IlvGanttChart ganttChart,
			ResourceViewStyleResolver styleResolver)
	{
		this.resourceChart = resourceChart;
		this.ganttChart = ganttChart;
		this.styleResolver = styleResolver;
		// The chart follows the work chart's time from construction; the rows follow only after
		// sync.
		syncXAxis(ganttChart);
	}

	public void setAppletGanttModel(AppletGanttModel model)
	{
		this.appletGanttModel = model;
		// The chart reads the underlying MXGanttModel, not the sorted and filtered one. A null
		// model detaches it.
		setGanttModel(model == null ? null : model.getMXGanttModel());
	}

	public AppletGanttModel getAppletGanttModel()
	{
		return appletGanttModel;
	}

	public ResourceViewStyleResolver getStyleResolver()
	{
		return styleResolver;
	}

	/** Follows the resource chart's rows and the work chart's visible time. */
	public void sync()
	{
		syncGanttModel(resourceChart, 0);
		syncXAxis(ganttChart);
	}

	public void unsync()
	{
		// Only the row sync is undone here.
		unsyncGanttModel();
	}
}
