/*
 * Supplies empty defaults for every ResourceDataManager step, plus a comparator a manager can use
 * to order a resource's children. The comparator returns 0 only when both the names and the ids,
 * read as text, are equal, so children with equal names still get a repeatable order. By default
 * nothing is staged, loaded, sorted or written.
 */
package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.IlvResource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import psdi.mbo.MboRemote;
import psdi.txn.MXTransaction;

/**
 * Base of the resource data managers; a step a manager does not take does nothing.
 */
public abstract class AbstractResourceDataManager extends AbstractDataManager implements ResourceDataManager {

	/** Orders a resource's children by name, then by id. */
	protected static class ResourceComparator implements Comparator<IlvResource> {
		/**
		 * The manager is accepted but not kept; the order depends only on the two resources.
		 */
		public ResourceComparator(ResourceDataManager manager) {
		}

		public int compare(IlvResource a, IlvResource b) {
			// A null name counts as the empty string, so unnamed resources sort before named ones
			// instead of throwing.
			String na = a.getName() == null ? "" : a.getName();
			String nb = b.getName() == null ? "" : b.getName();
			int c = na.compareTo(nb);
			// Ids compare as text: ids 10 and 9 give "10" before "9", because the character 1
			// sorts before 9.
			return c != 0 ? c : String.valueOf(a.getID()).compareTo(String.valueOf(b.getID()));
		}
	}

	public void populateResources(ArrayList<String> queries) throws SchedulerException {
	}

	public void populateResourcePropertyDetails() throws SchedulerException {
	}

	public int resourceRecordCount(ArrayList<String> queries) throws SchedulerException {
		return 0;
	}

	public void initializeResource(MXResource resource, String objectName, MboRemote mboObject) throws SchedulerException {
	}

	public void loadResource(MXResource resource, String objectName, MboRemote mboObject) throws SchedulerException {
	}

	public void loadResource(MXResource resource, String objectName, MXGanttModel model) throws SchedulerException {
	}

	public void loadResourceTool(MXResource resource, String objectName, MboRemote mboObject) throws SchedulerException {
	}

	/**
	 * Returns null, not an empty list, when a manager does not sort.
	 */
	public List<IlvResource> sortResourceChildren(IlvResource resource, String objectName, MXGanttModel model) throws SchedulerException {
		return null;
	}

	public void applyResourceChange(MboRemote resourceMboRemote, MXTransaction txn) throws SchedulerException {
	}
}
