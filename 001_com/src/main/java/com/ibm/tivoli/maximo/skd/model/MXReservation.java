/*
 * A Gantt reservation with typed reads of its own user properties. Its nested Factory builds these
 * reservations for the model through MXReservationFactory.
 */
package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.model.general.IlvGeneralReservation;

import java.io.Serializable;

/**
 * A reservation of a scheduler resource by a scheduler activity.
 */
public class MXReservation extends IlvGeneralReservation implements IMXReservation, Serializable {
	private static final long serialVersionUID = 1L;

	public MXReservation(IlvResource resource, IlvActivity activity) {
		super(resource, activity);
	}

	public String getString(String name) {
		Object v = getProperty(name);
		return v == null ? null : v.toString();
	}

	/** The object the reservation's row comes from (_OBJECTNAME, e.g. OTHERASSIGNMENT). */
	public String getObjectName() {
		return getString("_OBJECTNAME");
	}

	/**
	 * Unlike MXPropertyUtil, this parses text with Long.parseLong, so "2.0" throws
	 * NumberFormatException instead of giving 2. A missing property gives 0.
	 */
	public long getLong(String name) {
		Object v = getProperty(name);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		return v == null ? 0L : Long.parseLong(v.toString());
	}

	public static class Factory implements MXReservationFactory, Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Each call returns a new MXReservation for the given resource and activity.
		 */
		public MXReservation createReservation(IlvResource resource, IlvActivity activity) {
			return new MXReservation(resource, activity);
		}
	}
}
