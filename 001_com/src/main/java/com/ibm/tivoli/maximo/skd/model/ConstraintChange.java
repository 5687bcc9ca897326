/*
 * Serializable holder that carries one changed Gantt constraint from a scheduler view; it can be
 * built empty and filled through the setter, or built around the constraint directly.
 */
package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.model.general.IlvGeneralConstraint;

import java.io.Serializable;

/**
 * A changed constraint sent from a scheduler view.
 */
public class ConstraintChange implements Serializable {
	private static final long serialVersionUID = 1L;

	private IlvGeneralConstraint constraint;

	/**
	 * Leaves the constraint null until setConstraint is called.
	 */
	public ConstraintChange() {
	}

	public ConstraintChange(IlvGeneralConstraint constraint) {
		this.constraint = constraint;
	}

	public IlvGeneralConstraint getConstraint() {
		return constraint;
	}

	public void setConstraint(IlvGeneralConstraint constraint) {
		this.constraint = constraint;
	}
}
