/*
 * Typed form of a scheduler dependency that returns its two end activities as IMXActivity and sets
 * its optimize flag and lead/lag hours.
 */
package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.property.IlvUserPropertyHolder;

/**
 * A scheduler dependency between two activities.
 */
public interface IMXConstraint extends IlvConstraint, IlvUserPropertyHolder, IMXPropertyGetterSetter {
	IMXActivity getFromActivityObject();

	IMXActivity getToActivityObject();

	void setOptimize(Boolean optimize);

	void setLeadLagHours(Double leadLagHours);
}
