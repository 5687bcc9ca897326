package com.ibm.tivoli.maximo.miniapps.scheduler.dispatch;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.util.Log;
import com.ibm.tivoli.maximo.slroute.SLRouteServiceRemote;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.app.workorder.Assignment;
import psdi.app.workorder.AssignmentRemote;
import psdi.app.workorder.WOService;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Dispatching actions that reassign work order assignments to resources.
 */
public class DispatchActions {
	boolean syncWODates = false;

	/**
	 * Create an instance
	 */
	public DispatchActions() {
		try {
			// Only "1" or "true", in any case, turn on the copy of the finish date to the work
			// order, and a remote failure leaves it off.
			String setWOSyncDates = MXServer.getMXServer().getProperty("mxe.skd.syncwodates");
			if (setWOSyncDates != null && (setWOSyncDates.equals("1") || setWOSyncDates.equalsIgnoreCase("true"))) {
				syncWODates = true;
			}
		} catch (RemoteException e) {
			// ignore
		}
	}

	/**
	 * Update the specified MXActivity with status, dates and resources contained
	 * in the passed activity and resource.
	 *
	 * @param act The Activity to be updated
	 * @param mxr The Resource to update on the activity
	 * @param userInfo The User who is making the change
	 * @return Message of the first warning, if one was generated
	 * @throws RemoteException
	 * @throws MXException
	 */
	public String updateActivity(MXActivity act, MXResource mxr, UserInfo userInfo) throws RemoteException, MXException {
		return updateActivity(String.valueOf(act.getProperty("ASSIGNMENTID")),(String) mxr.getProperty("FWMTYPE"),(String) mxr.getProperty("FWMRESKEY"),act.getStartTime().getTime(),act.getEndTime().getTime(),userInfo);
	}
	/**
	 * Update the specified resource assignment with status, dates and resources supplied as parameters
	 *
	 * @param assignId The id of the assignment to be updated.
	 * @param resourceType The type of the resource which is being changed.
	 * @param resourceKey The new resource id.
	 * @param startTime The new schedule date for the assignment
	 * @param endTime The new scheduled finish date for the assignment
	 * @param userInfo Information about the user dispatching the resource.
	 * @return Message of the first warning, if one was generated
	 * @throws RemoteException
	 * @throws MXException
	 */
	@SuppressWarnings("deprecation")
	public String updateActivity(String assignId, String resourceType, String resourceKey, Long startTime, Long endTime, UserInfo userInfo) throws RemoteException, MXException {
		Log.debug("Updating Activity: {}, resType: {}, resKey: {}, st: {}, et: {}", assignId, resourceType, resourceKey, startTime, endTime);

		// Lookup the assignment
		SqlFormat sqlf = new SqlFormat("assignmentid=:1");
		sqlf.setObject(1, "ASSIGNMENT", "ASSIGNMENTID", assignId);
		WOService woService = (WOService) MXServer.getMXServer().lookup("WORKORDER");
		Assignment assignmentnoowner = (Assignment) woService.getAssingment(assignId, userInfo);
		MboSetRemote woSet = assignmentnoowner.getMboSet("WORKORDER");
		MboRemote wo = woSet.getMbo(0);
		// The warning object is kept so it can be told apart from the warnings that are reported
		// at the end.
		MXApplicationException workListCommitWarning = new MXApplicationException("workorder", "WorkListCommit");
		woSet.addWarning(workListCommitWarning);
		MboSetRemote assignmentSet = wo.getMboSet("ASSIGNMENT");
		assignmentSet.setApp("RLASSIGN");
		boolean checkForWarnings = true;
		assignmentSet.setWhere(sqlf.format());
		assignmentSet.reset();
		if (assignmentSet.isEmpty()) {
			Log.warn("Assign Not found: {}", assignId);
		} else {
			AssignmentRemote assignment = (AssignmentRemote) assignmentSet.getMbo(0);
			// Clearing the existing crew and labor and saving before the new values are applied
			// avoids checks against the old pairing, and the reset below reloads the saved row.
			if (!assignment.isNull("AMCREW")) {
				assignment.setValueNull("AMCREW");
			}
			if (!assignment.isNull("LABORCODE")) {
				assignment.setValueNull("LABORCODE");
			}
			assignmentSet.save();
			// Reload the assignment after the save
			assignmentSet.reset();
			assignment = (AssignmentRemote) assignmentSet.getMbo(0);

			// Update the Assignment Resource
			if ("AMCREW".equals(resourceType)) {
				assignment.setValueNull("LABORCODE");
				assignment.setValueNull("CRAFT");
				assignment.setValue("AMCREW", resourceKey, 11L);
			} else if ("LABOR".equals(resourceType)) {
				assignment.setValueNull("AMCREW");
				assignment.setValueNull("CREWWORKGROUP");
				assignment.setValueNull("AMCREWTYPE");
				assignment.setValue("LABORCODE", resourceKey, 11L);
			} else if ("AMCREWT".equals(resourceType)) {
				assignment.setValueNull("AMCREW");
				assignment.setValueNull("LABORCODE");
				assignment.setValueNull("CREWWORKGROUP");
				assignment.setValueNull("CRAFT");
				assignment.setValue("AMCREWTYPE", resourceKey);
				checkForWarnings = false;
			} else if ("CRAFT".equals(resourceType)) {
				assignment.setValueNull("AMCREWTYPE");
				assignment.setValueNull("LABORCODE");
				assignment.setValueNull("AMCREW");
				assignment.setValueNull("CREWWORKGROUP");
				assignment.setValue("CRAFT", resourceKey);
				checkForWarnings = false;
			}
			// Now handle the status, scheduled start and duration
			long accessModifier = assignment.getBoolean("APPOINTMENT") ? 3L : 0L;
			// Only a concrete crew or labor can be scheduled, while craft and crew-type
			// assignments lose their dates and go to waiting status.
			if (!(resourceType.equals("CRAFT") || resourceType.equals("AMCREWT"))) {
				String assignStatus = MXServer.getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("ASSTAT", "ASSIGNED", assignment);
				assignment.setValue("status", assignStatus, 11L);
				Date startDate = new Date(startTime.longValue());
				Date endDate = null;
				if (endTime != null) {
					endDate = new Date(endTime.longValue());
					// Hours are the span in milliseconds divided by 3,600,000, so 9:00 to 11:30
					// gives 2.5.
					assignment.setValue("LABORHRS", (float) (endDate.getTime() - startDate.getTime()) / (60.0 * 60.0 * 1000), accessModifier);
					if (syncWODates) {
						wo.setValue("schedfinish", endDate, 3L);
					}
					assignment.setValue("SCHEDULEDATE", startDate);
				}
				// The finish date is recalculated even when no end time was given, and in that
				// case it uses the existing schedule date.
				assignment.calcFinishDate();
			} else {
				assignment.setValueNull("SCHEDULEDATE", 11L);
				assignment.setValueNull("FINISHDATE", 11L);
				String waitAssign = MXServer.getMXServer().getMaximoDD().getTranslator().toExternalDefaultValue("ASSTAT", "WAITASGN", assignment);
				assignment.setValue("status", waitAssign, 11L);
			}
			// Clear the travel time data of the assignment
			Log.debug("Clearing Travel Times: {}", assignId);
			SLRouteServiceRemote svc = (SLRouteServiceRemote) MXServer.getMXServer().lookup("SLROUTE");
			svc.clearSLRTravelTimeData(assignment);
		}
		// Save everything !!
		assignmentSet.save();

		woSet.save();
		// Warnings are read after the sets are closed, so the set must still keep its warnings
		// after it is closed.
		assignmentSet.close();
		woSet.close();

		String warningMessage = null;
		// Report the first warning unless it is the work list commit warning
		MXException[] warnings = assignmentSet.getWarnings();
		// Craft and crew-type changes never report a warning, and only the first warning is looked
		// at.
		if (checkForWarnings && warnings != null && warnings.length > 0 && !warnings[0].equals(workListCommitWarning.getErrorGroup(), workListCommitWarning.getErrorKey())) {
			warningMessage = warnings[0].getDisplayMessage();
		}
		Log.debug("Saved: {}", assignId);
		return warningMessage;
	}

}
