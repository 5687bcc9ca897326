/*
 * Narrows the Gantt reservation factory so that createReservation returns MXReservation, and
 * callers get its typed reads without a cast.
 */
package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvReservationFactory;
import ilog.views.gantt.IlvResource;

/**
 * Creates the model's reservations (MXReservation.Factory).
 */
public interface MXReservationFactory extends IlvReservationFactory {
	MXReservation createReservation(IlvResource resource, IlvActivity activity);
}
