/*
 * Supplies empty defaults for every ConstraintDataManager step, so a constraint manager overrides
 * only what it needs. Extending AbstractDataManager is what lets SKDAppService.managers keep the
 * instance and route rows to it by object name.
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
 * Base of the constraint data managers; a step a manager does not take does nothing.
 */
public abstract class AbstractConstraintDataManager extends AbstractDataManager implements ConstraintDataManager {

	/**
	 * populateProjectData hands this the activity query map, keyed by object name.
	 */
	public void populateConstraints(HashMap<String, ArrayList<String>> refObjQueries) throws SchedulerException {
	}

	public void populateConstraintPropertyDetails() throws SchedulerException {
	}

	public int constraintRecordCount(HashMap<String, ArrayList<String>> refObjQueries) throws SchedulerException {
		return 0;
	}

	public void initializeConstraint(MXConstraint constraint, String objectName, MboRemote mboObject) throws SchedulerException {
	}

	public void loadConstraint(MXConstraint constraint, String objectName, MboRemote mboObject) throws SchedulerException {
	}

	public void saveConstraints(IlvGeneralConstraint constraint) throws SchedulerException {
	}

	public void applyConstraintChange(MboRemote constraint, MXTransaction txn) throws SchedulerException {
	}

	/**
	 * commitRows calls this overload instead of the two-argument one when the commit is limited to
	 * selected ids.
	 */
	public void applyConstraintChange(MboRemote constraint, String ids, MXTransaction txn) throws SchedulerException {
	}
}
