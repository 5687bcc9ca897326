package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.io.Serializable;

/**
 * A changed activity sent from a scheduler view, with the activity it was changed from.
 */
public class ActivityChange implements Serializable {
	/**
	 * Explicit version, so serialized changes stay readable when the class is rebuilt unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The activity in its changed state.
	 */
	private IlvGeneralActivity activity;
	/**
	 * The activity as it was before the change.
	 */
	private IlvGeneralActivity activityRef;

	public IlvGeneralActivity getActivity() {
		return activity;
	}

	public void setActivity(IlvGeneralActivity activity) {
		this.activity = activity;
	}

	public IlvGeneralActivity getActivityRef() {
		return activityRef;
	}

	public void setActivityRef(IlvGeneralActivity activityRef) {
		this.activityRef = activityRef;
	}
}
