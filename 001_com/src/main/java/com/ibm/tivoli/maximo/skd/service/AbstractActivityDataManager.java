/*
 * Supplies an empty default for every ActivityDataManager method, so a concrete activity manager
 * overrides only the steps it takes and inherits its context and SQL logger from
 * AbstractDataManager. The superclass matters as much as the interface. SKDAppService.managers
 * keeps only AbstractDataManager instances, and reads their object name to hand each manager the
 * activities and modified rows of its own object. By default nothing is staged, loaded or written,
 * and the count is zero.
 */
package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import psdi.mbo.MboRemote;
import psdi.txn.MXTransaction;

/**
 * Base of the activity data managers; a step a manager does not take does nothing.
 */
public abstract class AbstractActivityDataManager extends AbstractDataManager implements ActivityDataManager {

	/**
	 * populateProjectData calls this whenever populate() is true, which is the inherited default,
	 * so a manager that keeps this empty body still takes part in every load without staging any
	 * row.
	 */
	public void populateActivities(HashMap<String, ArrayList<String>> queryMap) throws SchedulerException {
	}

	public void populateActivityPropertyDetails() throws SchedulerException {
	}

	public int activityRecordCount(HashMap<String, ArrayList<String>> queryMap) throws SchedulerException {
		return 0;
	}

	public void initializeActivity(MXActivity activity, String objectName, MboRemote mboObject, MXGanttModel model) throws SchedulerException {
	}

	public void loadActivity(MXActivity activity, String objectName, MboRemote mboObject) throws SchedulerException {
	}

	public void loadActivity(MXActivity activity, String objectName, MXGanttModel model) throws SchedulerException {
	}

	/**
	 * Null rather than an empty list; SKDAppService.linkChildDummyNode discards the result.
	 */
	public List<IlvActivity> linkChildDummyNode(MXActivity activity, MXGanttModel model, SKDAppService.ActivityData activityData) throws SchedulerException {
		return null;
	}

	public void loadAdditionalActivities(MXGanttModel model, SKDAppService.ActivityData activityData) throws SchedulerException {
	}

	public void saveActivities(IlvGeneralActivity activity) throws SchedulerException {
	}

	public void saveActivities(IlvGeneralActivity activity, MXTransaction txn) throws SchedulerException {
	}

	public void applyActivityChange(MboRemote activityMboRemote, MXTransaction txn) throws SchedulerException {
	}

	public void applyActivityChange(MboRemote activityMboRemote, String ids, MXTransaction txn) throws SchedulerException {
	}
}
