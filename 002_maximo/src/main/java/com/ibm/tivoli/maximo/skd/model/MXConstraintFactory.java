package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvConstraintType;

/**
 * Creates the model's constraints between two activities (MXConstraint.Factory).
 */
public interface MXConstraintFactory
{
	/**
	 * type is the link type between from and to.
	 */
	MXConstraint createConstraint(MXActivity from, MXActivity to, IlvConstraintType type);
}
