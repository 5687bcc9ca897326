/*
 * Wraps one reservation as a serializable unit. The no-argument constructor leaves the reservation
 * null until setReservation is called.
 */
package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.model.general.IlvGeneralReservation;

import java.io.Serializable;

/**
 * A changed reservation sent from a scheduler view.
 */
public class ReservationChange implements Serializable {
	private static final long serialVersionUID = 1L;

	private IlvGeneralReservation reservation;

	public ReservationChange() {
	}

	/**
	 * Holds the given reservation object itself, not a copy.
	 */
	public ReservationChange(IlvGeneralReservation reservation) {
		this.reservation = reservation;
	}

	public IlvGeneralReservation getReservation() {
		return reservation;
	}

	public void setReservation(IlvGeneralReservation reservation) {
		this.reservation = reservation;
	}
}
