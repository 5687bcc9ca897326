package com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews;

import com.ibm.json.java.JSONArray;
import com.ibm.tivoli.maximo.miniapps.scheduler.GanttUtil;
import com.ibm.tivoli.maximo.miniapps.scheduler.IActivityFilter;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;

import ilog.views.gantt.IlvActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the assignments of the work the work view shows: an activity passes when it, or one of the
 * activities above it, is among the filter's ids.
 */
public class AssignmentsActivityFilter implements IActivityFilter {

	private final Set<String> ids = new HashSet<String>();

	public AssignmentsActivityFilter(JSONArray filter) {
		if (filter != null) {
			for (Object o : filter) {
				// Ids pass through GanttUtil.getID so that they compare in the same form as the
				// activities' ids.
				ids.add(GanttUtil.getID(String.valueOf(o)));
			}
		}
	}

	public boolean accept(IMXGanttModel model, IMXActivity activity) {
		// Walks up the parent chain to the top; an activity passes if any ancestor is listed. An
		// empty filter accepts nothing.
		for (IlvActivity a = activity; a != null; a = model.getParentActivity(a)) {
			if (ids.contains(GanttUtil.getID(a.getID()))) {
				return true;
			}
		}
		return false;
	}
}
