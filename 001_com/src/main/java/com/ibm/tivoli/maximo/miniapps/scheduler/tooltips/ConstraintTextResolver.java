/*
 * Answers the critical path tool tip's place holders for one dependency. lookup checks the fixed
 * names first, then sends "from." and "to." names to the linked activity, and hands any other name
 * to the constraint's own properties. The inherited resolve formats whatever comes back, or asks
 * added resolvers when it is null.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.tooltips;

import com.ibm.tivoli.maximo.miniapps.scheduler.AbstractTreeGridMiniAppBean;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.MXConstraint;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;

import ilog.views.gantt.IlvConstraintType;

import psdi.security.UserInfo;

/**
 * A dependency's values for the critical path tool tip: "type" (FS, SS, FF, SF), "lag" (LEADLAGHOURS, 0 when none), "optimize",
 * "from.X" / "to.X" (the activities' "name", "id", start/end times and properties), other names as the constraint's
 * properties.
 */
public class ConstraintTextResolver extends GenericTextResolver {
	private final MXConstraint constraint;
	private final AbstractTreeGridMiniAppBean bean;

	public ConstraintTextResolver(MXConstraint constraint, MXGanttModel model, UserInfo userInfo, AbstractTreeGridMiniAppBean bean) {
		super(model, userInfo);
		this.constraint = constraint;
		this.bean = bean;
	}

	@Override
	protected Object lookup(String name) {
		if (constraint == null) {
			return null;
		}
		if ("type".equals(name)) {
			return typeName(constraint.getType());
		}
		if ("lag".equals(name)) {
			Object lag = constraint.getProperty("LEADLAGHOURS");
			// A missing lag reads as 0, so the template shows a number instead of passing the name
			// on to other resolvers.
			return lag == null ? Double.valueOf(0) : lag;
		}
		if ("optimize".equals(name)) {
			return constraint.getProperty("OPTIMIZE");
		}
		if (name.startsWith("from.")) {
			// The prefix is cut off before matching, so "from.startTime" reads the from activity's
			// start time. An unknown name such as "from.X" becomes that activity's property X.
			return activityValue(constraint.getFromActivityObject(), name.substring(5));
		}
		if (name.startsWith("to.")) {
			return activityValue(constraint.getToActivityObject(), name.substring(3));
		}
		return constraint.getProperty(name);
	}

	private Object activityValue(IMXActivity a, String n) {
		if (a == null) {
			return null;
		}
		if ("name".equals(n)) {
			return a.getName();
		}
		if ("id".equals(n)) {
			return a.getID();
		}
		if ("startTime".equals(n)) {
			return a.getStartTime();
		}
		if ("endTime".equals(n)) {
			return a.getEndTime();
		}
		return a.getProperty(n);
	}

	static String typeName(IlvConstraintType t) {
		if (IlvConstraintType.START_START.equals(t)) {
			return "SS";
		}
		if (IlvConstraintType.END_END.equals(t)) {
			return "FF";
		}
		if (IlvConstraintType.START_END.equals(t)) {
			return "SF";
		}
		// Any type other than the three checked, null included, reads as FS.
		return "FS";
	}
}
