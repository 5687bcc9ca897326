/*
 * Gantt constraint that returns its end activities as IMXActivity and stores its optimize flag and
 * lead/lag hours as the OPTIMIZE and LEADLAGHOURS properties. The nested Factory builds these
 * constraints for both the generic Gantt factory interface and the scheduler one.
 */
package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintFactory;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.model.general.IlvGeneralConstraint;

import java.io.Serializable;

/**
 * A dependency between two scheduler activities.
 */
public class MXConstraint extends IlvGeneralConstraint implements IMXConstraint, Serializable {
	private static final long serialVersionUID = 1L;

	public MXConstraint(IlvActivity from, IlvActivity to, IlvConstraintType type) {
		super(from, to, type);
	}

	/**
	 * The cast throws ClassCastException when the from activity is not an IMXActivity; the same
	 * holds for the to activity below.
	 */
	public IMXActivity getFromActivityObject() {
		return (IMXActivity) getFromActivity();
	}

	public IMXActivity getToActivityObject() {
		return (IMXActivity) getToActivity();
	}

	public void setOptimize(Boolean optimize) {
		setProperty("OPTIMIZE", optimize);
	}

	public void setLeadLagHours(Double leadLagHours) {
		setProperty("LEADLAGHOURS", leadLagHours);
	}

	/**
	 * Both createConstraint overloads build the same MXConstraint; the MXActivity overload only
	 * narrows its argument and return types.
	 */
	public static class Factory implements IlvConstraintFactory, MXConstraintFactory, Serializable {
		private static final long serialVersionUID = 1L;

		public IlvConstraint createConstraint(IlvActivity from, IlvActivity to, IlvConstraintType type) {
			return new MXConstraint(from, to, type);
		}

		public MXConstraint createConstraint(MXActivity from, MXActivity to, IlvConstraintType type) {
			return new MXConstraint(from, to, type);
		}
	}
}
