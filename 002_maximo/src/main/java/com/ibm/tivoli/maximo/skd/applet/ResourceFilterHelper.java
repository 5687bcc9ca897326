package com.ibm.tivoli.maximo.skd.applet;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeListener;

import com.ibm.tivoli.maximo.skd.applet.event.SimpleMessageBus;
import com.ibm.tivoli.maximo.skd.applet.resview.ResourceView;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.model.filter.IlvBasicFilterGanttModel;
import ilog.views.util.filter.IlvAbstractFilter;
import ilog.views.util.filter.IlvFilter;

/**
 * Keeps a resource view's chart filtered: while the view is active, a change of its resource or
 * activity filter re-applies the filters to the chart's (filter) model, redraws the rows, and tells
 * the handlers registered with addFilterRefreshedEvent.
 */
public class ResourceFilterHelper
{
	/** An activity filter the resource views apply to the activities under their resources. */
	public interface ResourceActivityFilter
	{
	}

	private final ResourceView view;

	private final IlvScheduleChart chart;

	private IlvFilter filter;

	private IlvFilter activityFilter;

	private boolean active;

	private final List<SimpleMessageBus.MessageHandler> refreshed = new ArrayList<SimpleMessageBus.MessageHandler>();

	/**
	 * One listener instance is kept, so removeFilterListener can remove exactly what
	 * addFilterListener added.
	 */
	private final ChangeListener onChange = e -> refresh();

	public ResourceFilterHelper(ResourceView view, IlvScheduleChart chart, IlvFilter filter, IlvFilter activityFilter)
	{
		this.view = view;
		this.chart = chart;
		setFilter(filter);
		setActivityFilter(activityFilter);
	}

	public IlvFilter getFilter()
	{
		return filter;
	}

	public void setFilter(IlvFilter f)
	{
		// The listener moves from the old filter to the new one. A filter that is not an
		// IlvAbstractFilter, or null, is not listened to, so its changes never refilter.
		listen(filter, false);
		filter = f;
		listen(filter, true);
	}

	public IlvFilter getActivityFilter()
	{
		return activityFilter;
	}

	public void setActivityFilter(IlvFilter f)
	{
		listen(activityFilter, false);
		activityFilter = f;
		listen(activityFilter, true);
	}

	private void listen(IlvFilter f, boolean add)
	{
		if (f instanceof IlvAbstractFilter)
		{
			if (add)
				((IlvAbstractFilter<?>) f).addFilterListener(onChange);
			else
				((IlvAbstractFilter<?>) f).removeFilterListener(onChange);
		}
	}

	public void addFilterRefreshedEvent(SimpleMessageBus.MessageHandler handler)
	{
		// A handler registered twice is still told once per refresh.
		if (!refreshed.contains(handler))
			refreshed.add(handler);
	}

	public void activate()
	{
		active = true;
		// Refilters at once, since changes made while inactive were skipped.
		refresh();
	}

	public void deactivate()
	{
		active = false;
	}

	private boolean suspended;

	/** While suspended (the view forwards its own selection), selections do not refilter. */
	public void setSuspended(boolean suspended)
	{
		this.suspended = suspended;
	}

	/** The selection of activities changed: the resources are filtered again (unless suspended). */
	public void filterResourcesBasedOnSelectedActivities()
	{
		if (!suspended)
			refresh();
	}

	/** Applies the filters to the chart's model again (when the view is active). */
	public void refresh()
	{
		// An inactive view does no work, and its handlers are not told.
		if (!active)
			return;
		IlvGanttModel m = chart.getGanttModel();
		if (m instanceof IlvBasicFilterGanttModel)
		{
			IlvBasicFilterGanttModel fm = (IlvBasicFilterGanttModel) m;
			fm.setResourceFilter(filter);
			fm.setActivityFilter(activityFilter);
			// Setting null and then the same model makes the chart rebuild its rows from the
			// refiltered model.
			chart.setGanttModel(null);
			chart.setGanttModel(fm);
			chart.expandAllRows();
		}
		// Handlers are told even when the model is not a filter model. A copy is iterated so that
		// a handler may register another during the call.
		for (SimpleMessageBus.MessageHandler h : new ArrayList<SimpleMessageBus.MessageHandler>(refreshed))
			h.handleMessage("filter_refreshed", view);
	}
}
