/*
 * Defines the calls SKDAppService makes on reservation managers. populateProjectData runs
 * populateReservations when populate() is true, after activities and resources are staged.
 * loadModel loads each reservation of the manager's object from its work record, and later lets
 * every manager add reservations. At commit, each modified SKDRESERVATION row of that object goes
 * to applyReservationChange. Only implementations that also extend AbstractDataManager are kept.
 */
package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.util.ArrayList;
import java.util.HashMap;

import psdi.mbo.MboRemote;
import psdi.txn.MXTransaction;

/**
 * A data manager of the scheduler's reservations: fills SKDRESERVATION and loads the model's
 * reservations.
 */
public interface ReservationDataManager {
	void setDataManagerContext(DataManagerContext context);

	boolean populate();

	void populateReservations(HashMap<String, ArrayList<String>> refObjActQueryList, HashMap<String, ArrayList<String>> refObjResQueryList) throws SchedulerException;

	void populateReservationPropertyDetails() throws SchedulerException;

	void initializeReservation(MXReservation reservation, String objectName, MboRemote mboObject) throws SchedulerException;

	void loadReservation(MXReservation reservation, String objectName, MboRemote mboObject) throws SchedulerException;

	/**
	 * Called once per manager after the shift calendars are loaded, with the activity, resource
	 * and reservation data of the load.
	 */
	void loadAdditionalReservations(MXGanttModel model, SKDAppService.ActivityData activityData, SKDAppService.ResourceData resourceData, SKDAppService.ReservationData reservationData) throws SchedulerException;

	void loadWorkAndNonWorkReservations(MXGanttModel model, SKDAppService.ActivityData activityData, SKDAppService.ResourceData resourceData, SKDAppService.ReservationData reservationData) throws SchedulerException;

	void loadOtherAssignmentReservations(MXGanttModel model, SKDAppService.ActivityData activityData, SKDAppService.ResourceData resourceData, SKDAppService.ReservationData reservationData) throws SchedulerException;

	void applyReservationChange(MboRemote reservationMboRemote, MXTransaction txn) throws SchedulerException;
}
