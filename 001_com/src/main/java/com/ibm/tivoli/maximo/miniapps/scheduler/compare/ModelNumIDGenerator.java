package com.ibm.tivoli.maximo.miniapps.scheduler.compare;

import com.ibm.tivoli.maximo.miniapps.scheduler.GanttUtil;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvResource;

/** Row ids of a compared model's rows: the model's number and the row's id ("1_WORKORDER_..."), so the models' rows stay apart. */
public class ModelNumIDGenerator implements GanttUtil.IDGenerator {
	private final int modelNum;

	public ModelNumIDGenerator(int modelNum) {
		this.modelNum = modelNum;
	}

	public String getID(IlvActivity activity) {
		// An activity in model 1 gets "1_" before its id, so the same work in two models gives two
		// rows.
		return modelNum + "_" + GanttUtil.getID(activity.getID());
	}

	public String getID(IlvResource resource) {
		// Resource ids are used as they stand, with only the model prefix.
		return modelNum + "_" + resource.getID();
	}
}
