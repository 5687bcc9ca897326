package com.ibm.tivoli.maximo.skd.max.model;

import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModelChangedHandler;

/**
 * Hands the activities a model-wide calculation changed to the large schedule, which keeps them
 * until its changed activities are saved.
 */
public class MaxModelChangeHandler implements IMXGanttModelChangedHandler
{
	private final Schedule schedule;

	public MaxModelChangeHandler(Schedule schedule)
	{
		this.schedule = schedule;
	}

	public void handleModifiedActivity(IMXActivity activity)
	{
		// Activities of any other kind are ignored. Only large-schedule activities can be kept for
		// the save.
		if (activity instanceof Activity)
			schedule.mergeChangedActivity((Activity) activity);
	}
}
