package com.ibm.tivoli.maximo.miniapps.scheduler.util;

import com.ibm.tivoli.maximo.skd.model.ActivityChange;
import com.ibm.tivoli.maximo.skd.model.GanttModelChanges;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceBeanRemote;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.gantt.property.IlvUserPropertyHolder;

import java.rmi.RemoteException;
import java.util.LinkedHashMap;
import java.util.Map;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * Collects the activity changes a calculation makes on a project's model (critical path, PM
 * reforecast) and hands them to the user's scheduler service bean in one batch: each changed
 * activity once, as a copy with its current values and a reference to the model's activity.
 */
public class BatchChangesManager {

	private final SKDAppServiceBeanRemote serviceBean;
	private final String projectId;
	private final DataBean appBean;
	/**
	 * Kept in insertion order. An activity changed again keeps its first place, while its recorded
	 * change is replaced.
	 */
	private final Map<String, ActivityChange> changes = new LinkedHashMap<String, ActivityChange>();

	public BatchChangesManager(SKDAppServiceBeanRemote serviceBean, String projectId, DataBean appBean) {
		this.serviceBean = serviceBean;
		this.projectId = projectId;
		this.appBean = appBean;
	}

	/** Records the activity's current state (a later change of the same activity replaces it). */
	public void activityChanged(IlvActivity a) {
		// Activities without an id cannot be keyed, so they are dropped.
		if (a == null || a.getID() == null) {
			return;
		}
		// The copy is taken now, and the reference set below keeps the model's own activity.
		IlvGeneralActivity copy = new IlvGeneralActivity(a.getID(), a.getName(), a.getTimeInterval());
		if (a instanceof IlvUserPropertyHolder) {
			IlvUserPropertyHolder h = (IlvUserPropertyHolder) a;
			for (String name : h.getPropertyNames()) {
				copy.setProperty(name, h.getProperty(name));
			}
		}
		ActivityChange change = new ActivityChange();
		change.setActivity(copy);
		// Only a general activity can be referenced. Other kinds are sent as the copy alone.
		if (a instanceof IlvGeneralActivity) {
			change.setActivityRef((IlvGeneralActivity) a);
		}
		changes.put(a.getID(), change);
	}

	public boolean hasChanges() {
		return !changes.isEmpty();
	}

	/** The batch as the service bean takes it. */
	public GanttModelChanges getModelChanges() {
		GanttModelChanges mc = new GanttModelChanges();
		mc.setProjectId(projectId);
		for (ActivityChange c : changes.values()) {
			mc.addActivityChange(c);
		}
		return mc;
	}

	/** Hands the batch to the service bean (to be saved with the project) and starts a new one. */
	public void pushChanges() throws RemoteException, MXException {
		// With no service bean, nothing is sent and the batch is kept.
		if (serviceBean == null) {
			throw new RemoteException("No scheduler service bean for project " + projectId + " (application " + appBean + ")");
		}
		serviceBean.addModelChanges(getModelChanges());
		// The batch is cleared only after the bean has taken it, so a failed push keeps it for
		// another try.
		changes.clear();
	}
}
