/*
 * Defines the calls SKDAppService makes on resource managers. populateProjectData runs
 * populateResources when populate() is true, and loadModel then loads each resource of the
 * manager's object from its work record. SKDAppService keeps an implementation only if it also
 * extends AbstractDataManager.
 */
package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.IlvResource;

import java.util.ArrayList;
import java.util.List;

import psdi.mbo.MboRemote;
import psdi.txn.MXTransaction;

/**
 * A data manager of the scheduler's resources: fills SKDRESOURCE from its work table and loads
 * the model's resources.
 */
public interface ResourceDataManager {
	void setDataManagerContext(DataManagerContext context);

	boolean populate();

	/**
	 * The clauses of all resource object names are merged into this one list, so the object each
	 * clause came from is not passed.
	 */
	void populateResources(ArrayList<String> queries) throws SchedulerException;

	void populateResourcePropertyDetails() throws SchedulerException;

	int resourceRecordCount(ArrayList<String> queries) throws SchedulerException;

	void initializeResource(MXResource resource, String objectName, MboRemote mboObject) throws SchedulerException;

	void loadResource(MXResource resource, String objectName, MboRemote mboObject) throws SchedulerException;

	void loadResource(MXResource resource, String objectName, MXGanttModel model) throws SchedulerException;

	void loadResourceTool(MXResource resource, String objectName, MboRemote mboObject) throws SchedulerException;

	List<IlvResource> sortResourceChildren(IlvResource resource, String objectName, MXGanttModel model) throws SchedulerException;

	void applyResourceChange(MboRemote resourceMboRemote, MXTransaction txn) throws SchedulerException;
}
