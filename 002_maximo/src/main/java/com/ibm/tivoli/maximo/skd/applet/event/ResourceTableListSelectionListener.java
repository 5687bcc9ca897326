package com.ibm.tivoli.maximo.skd.applet.event;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvScheduleChart;

/**
 * Tells the window's bus which resources the user selected in a resource table
 * ("resource_selection", with the selected resources); switched off while a view re-selects rows
 * itself.
 */
public class ResourceTableListSelectionListener implements ListSelectionListener
{
	private final IlvScheduleChart chart;

	private boolean enabled = true;

	public ResourceTableListSelectionListener(IlvScheduleChart chart)
	{
		this.chart = chart;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// Intermediate events of a drag are skipped, so one selection change posts once. While
		// disabled, a view's own re-selection is not echoed to the bus.
		if (!enabled || e.getValueIsAdjusting())
			return;
		IlvResource[] selected = chart.getSelectedResources();
		// The cast passes the array as one argument instead of spreading it over the varargs.
		SimpleMessageBus.getInstance().postMessage("resource_selection", (Object) selected);
	}
}
