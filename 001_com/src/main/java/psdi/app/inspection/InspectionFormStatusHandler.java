/*
 * Records each status change as a new history row that copies the form's number and organization
 * and adds the target status, date, memo and changing user.
 */
package psdi.app.inspection;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.util.MXException;

/** Status changes of an inspection form: each one is kept in the form's status history (INSPECTIONFORMSTATUS). */
public class InspectionFormStatusHandler extends StatusHandler {
	public InspectionFormStatusHandler(StatefulMbo form) {
		super(form);
	}

	/**
	 * The current status argument is not stored; only the desired status goes into the history
	 * row.
	 */
	public void changeStatus(String currentStatus, String desiredStatus, Date date, String memo) throws MXException, RemoteException {
		// Assumes that parent is an InspectionForm; any other StatefulMbo would fail this cast
		// with a ClassCastException.
		MboRemote history = ((InspectionForm) parent).getStatusHistory().add();
		history.setValue("inspformnum", parent.getString("inspformnum"), 11L);
		history.setValue("orgid", parent.getString("orgid"), 11L);
		history.setValue("status", desiredStatus, 11L);
		history.setValue("changedate", date, 11L);
		history.setValue("changeby", parent.getUserInfo().getUserName(), 11L);
		history.setValue("memo", memo, 11L);
	}
}
