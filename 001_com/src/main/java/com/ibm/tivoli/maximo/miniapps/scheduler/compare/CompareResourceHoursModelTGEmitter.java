package com.ibm.tivoli.maximo.miniapps.scheduler.compare;

import com.ibm.tivoli.maximo.miniapps.scheduler.GanttUtil;

/** The compare view of resource hours: the row ids of its compared models' resources (model 0, 1, 2). */
public class CompareResourceHoursModelTGEmitter {
	/**
	 * Indexed by model number, so IDGENERATORS[i] prefixes row ids with i.
	 */
	final static GanttUtil.IDGenerator[] IDGENERATORS = new GanttUtil.IDGenerator[] { new ModelNumIDGenerator(0), new ModelNumIDGenerator(1),
			new ModelNumIDGenerator(2) };
}
