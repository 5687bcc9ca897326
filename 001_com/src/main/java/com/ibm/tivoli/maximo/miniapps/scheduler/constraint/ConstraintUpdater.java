package com.ibm.tivoli.maximo.miniapps.scheduler.constraint;

import com.ibm.tivoli.maximo.skd.model.ConstraintChange;
import com.ibm.tivoli.maximo.skd.model.GanttModelChanges;
import com.ibm.tivoli.maximo.skd.model.MXConstraint;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceBeanRemote;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * Records a constraint added, changed or removed in a web view as a model change of the user's
 * scheduler service bean; the operation (CONSTRAINTINSERTED, CONSTRAINTCHANGED, CONSTRAINTREMOVED)
 * travels in the constraint's OPERATION property, which the bean reads when it saves.
 */
public class ConstraintUpdater {

	/**
	 * Static helpers only.
	 */
	private ConstraintUpdater() {
	}

	public static void constraintChanged(MXConstraint constraint, String operation, String projectId,
			SKDAppServiceBeanRemote serviceBean) throws RemoteException, MXException {
		// Set before the change is built, so the operation travels with the constraint to the
		// bean.
		constraint.setProperty("OPERATION", operation);
		GanttModelChanges changes = new GanttModelChanges();
		changes.setProjectId(projectId);
		// One change per call, for a single project. The bean is reached remotely, so the call can
		// throw RemoteException.
		changes.addConstraintChange(new ConstraintChange(constraint));
		serviceBean.addModelChanges(changes);
	}
}
