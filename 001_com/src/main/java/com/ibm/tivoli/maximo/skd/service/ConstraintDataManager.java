/*
 * Defines the calls SKDAppService makes on constraint managers. During populateProjectData,
 * populate() decides whether populateConstraints runs. At commit, each modified SKDCONSTRAINT row
 * of the manager's object goes to one of the applyConstraintChange overloads. Only implementations
 * that also extend AbstractDataManager are used.
 */
package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.MXConstraint;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.model.general.IlvGeneralConstraint;

import java.util.ArrayList;
import java.util.HashMap;

import psdi.mbo.MboRemote;
import psdi.txn.MXTransaction;

/**
 * A data manager of the scheduler's constraints: fills SKDCONSTRAINT from the dependencies and
 * loads the model's constraints.
 */
public interface ConstraintDataManager {
	void setDataManagerContext(DataManagerContext context);

	boolean populate();

	/**
	 * Receives the activity query map, keyed by object name.
	 */
	void populateConstraints(HashMap<String, ArrayList<String>> refObjQueries) throws SchedulerException;

	void populateConstraintPropertyDetails() throws SchedulerException;

	int constraintRecordCount(HashMap<String, ArrayList<String>> refObjQueries) throws SchedulerException;

	void initializeConstraint(MXConstraint constraint, String objectName, MboRemote mboObject) throws SchedulerException;

	void loadConstraint(MXConstraint constraint, String objectName, MboRemote mboObject) throws SchedulerException;

	void saveConstraints(IlvGeneralConstraint constraint) throws SchedulerException;

	void applyConstraintChange(MboRemote constraint, MXTransaction txn) throws SchedulerException;

	void applyConstraintChange(MboRemote constraint, String ids, MXTransaction txn) throws SchedulerException;
}
