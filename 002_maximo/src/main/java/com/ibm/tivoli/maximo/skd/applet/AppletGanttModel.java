package com.ibm.tivoli.maximo.skd.applet;

import java.util.ArrayList;
import java.util.Date;

import com.ibm.tivoli.maximo.skd.applet.filter.SKDActivityAttrFilter;
import com.ibm.tivoli.maximo.skd.applet.filter.SortGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;

/**
 * The scheduler window's view of a project's model: the model and the merged periods of its
 * shifts.
 */
public class AppletGanttModel
{
	private final MXGanttModel model;

	public AppletGanttModel(MXGanttModel model)
	{
		this.model = model;
	}

	public MXGanttModel getMXGanttModel()
	{
		return model;
	}

	private SortGanttModel sortAndFilterModel;

	/** The model as the window shows it: children in the order of the sorted column, filtered by the window's activity filter. */
	public SortGanttModel getSortAndFilterGanttModel()
	{
		// The model is built on the first call and then reused, so every caller shares one sorted
		// and filtered model and its state.
		if (sortAndFilterModel == null)
		{
			sortAndFilterModel = new SortGanttModel(model, new SKDActivityAttrFilter(), null);
		}
		return sortAndFilterModel;
	}

	/** The boundaries of the merged non-working periods of the shifts, which the window's duration helper skips. */
	public ArrayList<Date> getMergedWorkPeriod()
	{
		return model.getMergedNonWorkPeriod();
	}

	public void setMergedWorkPeriod(ArrayList<Date> periods)
	{
		// The periods are stored on the wrapped model; this object keeps no copy.
		model.setMergedWorkPeriod(periods);
	}
}
