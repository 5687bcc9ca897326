/*
 * Supplies empty defaults for every ReservationDataManager step, so a reservation manager
 * overrides only what it needs and takes its context from AbstractDataManager.
 * SKDAppService.managers keeps an instance only if it has that type. By default nothing is staged,
 * loaded or written back.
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
 * Base of the reservation data managers; a step a manager does not take does nothing.
 */
public abstract class AbstractReservationDataManager extends AbstractDataManager implements ReservationDataManager {

	/**
	 * Receives two query maps, each keyed by object name with that object's where clauses: the
	 * activity map first, then the resource map.
	 */
	public void populateReservations(HashMap<String, ArrayList<String>> refObjActQueryList, HashMap<String, ArrayList<String>> refObjResQueryList) throws SchedulerException {
	}

	public void populateReservationPropertyDetails() throws SchedulerException {
	}

	public void initializeReservation(MXReservation reservation, String objectName, MboRemote mboObject) throws SchedulerException {
	}

	/**
	 * loadFromWorkRecords calls this with the reservation's work record, only for a manager whose
	 * object name matches the reservation's _OBJECTNAME.
	 */
	public void loadReservation(MXReservation reservation, String objectName, MboRemote mboObject) throws SchedulerException {
	}

	public void loadAdditionalReservations(MXGanttModel model, SKDAppService.ActivityData activityData, SKDAppService.ResourceData resourceData, SKDAppService.ReservationData reservationData) throws SchedulerException {
	}

	public void loadWorkAndNonWorkReservations(MXGanttModel model, SKDAppService.ActivityData activityData, SKDAppService.ResourceData resourceData, SKDAppService.ReservationData reservationData) throws SchedulerException {
	}

	public void loadOtherAssignmentReservations(MXGanttModel model, SKDAppService.ActivityData activityData, SKDAppService.ResourceData resourceData, SKDAppService.ReservationData reservationData) throws SchedulerException {
	}

	/**
	 * There is no ids overload, so commitRows sends every modified reservation row here even when
	 * a commit is limited to selected ids.
	 */
	public void applyReservationChange(MboRemote reservationMboRemote, MXTransaction txn) throws SchedulerException {
	}
}
