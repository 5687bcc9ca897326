package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvReservationFactory;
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

	public static class Factory implements IlvReservationFactory, Serializable {
		private static final long serialVersionUID = 1L;

		public IlvReservation createReservation(IlvResource resource, IlvActivity activity) {
			return new MXReservation(resource, activity);
		}
	}
}
