package com.ibm.tivoli.maximo.miniapps.scheduler;

import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;

/** Which activities of a project's model a view shows. */
public interface IActivityFilter {

	/**
	 * True shows the activity in the view; false leaves it out.
	 */
	boolean accept(IMXGanttModel model, IMXActivity activity);
}
