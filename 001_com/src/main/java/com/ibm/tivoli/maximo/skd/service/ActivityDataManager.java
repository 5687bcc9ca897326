/*
 * Defines the calls SKDAppService makes on each activity manager of its dictionary. During
 * populateProjectData, populate() decides whether populateActivities runs. During a load, each
 * staged activity of the manager's object is loaded first from its work record and then from the
 * model. At commit, each modified SKDACTIVITY row of that object is handed to applyActivityChange.
 * SKDAppService uses an implementation only if it also extends AbstractDataManager, because
 * managers() drops any other instance.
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
 * A data manager of the scheduler's activities: fills SKDACTIVITY from its work table, loads the
 * model's activities and writes their changes back.
 */
public interface ActivityDataManager {
	void setDataManagerContext(DataManagerContext context);

	boolean populate();

	/**
	 * The map takes each object name to the where clauses of the project's SKDACTIVITY queries, in
	 * row order.
	 */
	void populateActivities(HashMap<String, ArrayList<String>> queryMap) throws SchedulerException;

	void populateActivityPropertyDetails() throws SchedulerException;

	int activityRecordCount(HashMap<String, ArrayList<String>> queryMap) throws SchedulerException;

	void initializeActivity(MXActivity activity, String objectName, MboRemote mboObject, MXGanttModel model) throws SchedulerException;

	void loadActivity(MXActivity activity, String objectName, MboRemote mboObject) throws SchedulerException;

	void loadActivity(MXActivity activity, String objectName, MXGanttModel model) throws SchedulerException;

	List<IlvActivity> linkChildDummyNode(MXActivity activity, MXGanttModel model, SKDAppService.ActivityData activityData) throws SchedulerException;

	void loadAdditionalActivities(MXGanttModel model, SKDAppService.ActivityData activityData) throws SchedulerException;

	void saveActivities(IlvGeneralActivity activity) throws SchedulerException;

	void saveActivities(IlvGeneralActivity activity, MXTransaction txn) throws SchedulerException;

	void applyActivityChange(MboRemote activityMboRemote, MXTransaction txn) throws SchedulerException;

	/**
	 * This overload is used when a commit is limited to a comma-separated list of work order
	 * unique ids.
	 */
	void applyActivityChange(MboRemote activityMboRemote, String ids, MXTransaction txn) throws SchedulerException;
}
