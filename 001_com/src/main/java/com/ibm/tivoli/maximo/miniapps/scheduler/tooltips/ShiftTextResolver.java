/*
 * Answers a shift tool tip's place holders from the shift, its break and an availability change
 * activity, any of which may be null. A name whose source is null yields null, so resolve passes
 * it on to any added resolvers.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.tooltips;

import com.ibm.tivoli.maximo.miniapps.scheduler.AbstractTreeGridMiniAppBean;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;

import psdi.security.UserInfo;

/**
 * A shift's values for a tool tip: "shift", "shiftstart", "shiftend", "breakstart", "breakend" and, for an
 * availability change over the date, "modavail" (its name) and "modavail.X" (its properties).
 */
public class ShiftTextResolver extends GenericTextResolver {
	private final AbstractTreeGridMiniAppBean.ShiftInfo shift;
	private final AbstractTreeGridMiniAppBean.ShiftInfo breakInfo;
	private final IMXActivity modavail;

	public ShiftTextResolver(AbstractTreeGridMiniAppBean.ShiftInfo shift, AbstractTreeGridMiniAppBean.ShiftInfo breakInfo,
			IMXActivity modavail, IMXGanttModel model, UserInfo userInfo) {
		super(model, userInfo);
		this.shift = shift;
		this.breakInfo = breakInfo;
		this.modavail = modavail;
	}

	@Override
	protected Object lookup(String name) {
		if ("shift".equals(name)) {
			return shift == null ? null : shift.shift;
		}
		if ("shiftstart".equals(name)) {
			return shift == null ? null : shift.start;
		}
		if ("shiftend".equals(name)) {
			return shift == null ? null : shift.end;
		}
		if ("breakstart".equals(name)) {
			// Break times come from the separate break info, not from the shift.
			return breakInfo == null ? null : breakInfo.start;
		}
		if ("breakend".equals(name)) {
			return breakInfo == null ? null : breakInfo.end;
		}
		if ("modavail".equals(name)) {
			return modavail == null ? null : modavail.getName();
		}
		// Only a non-null change answers "modavail.X", reading property X after the nine-character
		// prefix. Without a change the name falls through to null.
		if (name.startsWith("modavail.") && modavail != null) {
			return modavail.getProperty(name.substring(9));
		}
		return null;
	}
}
