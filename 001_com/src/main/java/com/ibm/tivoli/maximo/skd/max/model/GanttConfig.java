package com.ibm.tivoli.maximo.skd.max.model;

import com.ibm.tivoli.maximo.skd.model.GanttConfigInfo;

/** The activity and resource properties the large schedule's Gantt shows. */
public class GanttConfig extends GanttConfigInfo {
	/**
	 * Fixed serial id for the serializable Gantt configuration of the base class.
	 */
	private static final long serialVersionUID = 1L;
}
