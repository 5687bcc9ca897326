/*
 * Builds one resource's series for the cost chart. After the library constructor sets it up, a
 * SKDCostReservationLoadDataPolicy policy refills it with the summed costs of the resource's
 * reservations, as a stair.
 */
package com.ibm.tivoli.maximo.skd.applet;

import com.ibm.tivoli.maximo.skd.model.MXGanttModel;

import ilog.views.gantt.IlvResource;
import ilog.views.schedule.data.IlvReservationDataPolicy;
import ilog.views.schedule.data.IlvResourceDataSet;

/** The estimated cost of a compare cost category over time. */
public class EstimatedDataSet extends IlvResourceDataSet
{
	private static final long serialVersionUID = 1L;

	public EstimatedDataSet(SKDScheduleCostChart chart, MXGanttModel model, IlvResource resource, IlvReservationDataPolicy policy)
	{
		super(chart, model, resource, policy);
		// With any other policy the set keeps what the superclass built. fill replaces both the x
		// and the y values.
		if (policy instanceof SKDCostReservationLoadDataPolicy)
			((SKDCostReservationLoadDataPolicy) policy).fill(this, model, resource);
	}
}
