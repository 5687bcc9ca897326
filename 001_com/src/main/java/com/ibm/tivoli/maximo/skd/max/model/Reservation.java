package com.ibm.tivoli.maximo.skd.max.model;

import com.ibm.tivoli.maximo.skd.model.IMXResource;
import com.ibm.tivoli.maximo.skd.model.MXReservation;

/** A reservation of a large-schedule resource by one of its activities. */
public class Reservation extends MXReservation {
	/**
	 * Fixed serial id for the serializable reservation of the base class.
	 */
	private static final long serialVersionUID = 1L;

	public Reservation(IMXResource resource, Activity activity) {
		super(resource, activity);
	}
}
