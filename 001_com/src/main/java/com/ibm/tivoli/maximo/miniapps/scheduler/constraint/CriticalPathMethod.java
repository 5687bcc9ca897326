/*
 * Adapts an MXGanttModel to the abstract critical path calculation by casting the held model and
 * passing each tree, constraint and lookup query on to it. Nothing is cached here, so every call
 * reads the model's current state. Ancestors are gathered into a list, nearest parent first, by
 * asking the model for each parent in turn. Handling a modified activity does nothing, and
 * recalculating a parent always reports false.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.constraint;

import com.ibm.tivoli.maximo.miniapps.scheduler.GanttUtil;
import com.ibm.tivoli.maximo.skd.model.IMXActivity;
import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModelUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import psdi.security.UserInfo;

// this class is the bridge between the critical path code and the MXGanttModel schedule model

public class CriticalPathMethod extends AbstractCriticalPathMethod {

	public CriticalPathMethod (Object model, UserInfo userInfo) {
		super(model, userInfo);
	}

	@Override
	protected IMXActivity getRootActivity() {
		return (IMXActivity) ((MXGanttModel) model).getRootActivity();
	}

	@Override
	protected Iterator activityPreorderIterator() {
		// Walks the whole model from its root; the overload taking an activity walks only that
		// activity's subtree.
		return IlvGanttModelUtil.activityPreorderIterator((MXGanttModel) model);
	}

	@Override
	protected Iterator<IMXActivity> activityAncestorsIterator(IMXActivity activity) {
		MXGanttModel ganttModel = (MXGanttModel) model;
		List<IMXActivity> activities = new ArrayList<IMXActivity>();
		IMXActivity parent = (IMXActivity) ganttModel.getParentActivity((IlvActivity) activity);
		// The loop ends when the model returns null for a parent, so the root activity gets an
		// empty iterator and is never listed itself.
		while (parent != null) {
			activities.add(parent);
			parent = (IMXActivity) ganttModel.getParentActivity((IlvActivity) parent);
		}
		return activities.iterator();
	}

	@Override
	protected Iterator activityPreorderIterator(IMXActivity activity) {
		return ((MXGanttModel) model).activityPreorderIterator((IlvActivity) activity);
	}

	@Override
	protected Iterator childActivityIterator(IMXActivity activity) {
		return ((MXGanttModel) model).childActivityIterator((IlvActivity) activity);
	}

	@Override
	protected Iterator constraintIteratorFromActivity(IMXActivity activity) {
		return ((MXGanttModel) model).constraintIteratorFromActivity((IlvActivity) activity);
	}

	@Override
	protected Iterator constraintIteratorToActivity(IMXActivity activity) {
		return ((MXGanttModel) model).constraintIteratorToActivity((IlvActivity) activity);
	}

	@Override
	protected int getChildActivityCount(IMXActivity activity) {
		return ((MXGanttModel) model).getChildActivityCount((IlvActivity) activity);
	}

	@Override
	protected void handleModifiedActivity(IMXActivity activity) {
		// no-op for this type of gantt
	}

	@Override
	protected boolean recalculateParentActivity(IMXActivity activity) {
		return false; // nothing to do in this type of gantt
	}

	@Override
	protected IMXActivity getActivityByID(String activityID) {
		// The lookup searches the model through GanttUtil rather than a local cache, so it does
		// not depend on an earlier iteration.
		return GanttUtil.findActivityById(activityID, (IMXGanttModel) model);
	}

}
