package com.ibm.tivoli.maximo.skd.applet;

import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.property.IlvUserPropertyHolder;
import ilog.views.schedule.data.IlvReservationDataPolicy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * The cost chart's reservation policy: a reservation's value is the cost stored on it under the
 * policy's property ("loadDataValue" or "LOADACTUALCOST", set by
 * SKDScheduleCostChart.loadCostTypeReservation); a resource's cost over time is the sum of the
 * values of its reservations whose work spans each moment.
 */
public class SKDCostReservationLoadDataPolicy implements IlvReservationDataPolicy
{
	private final SKDScheduleCostChart chart;

	private final String propertyName;

	public SKDCostReservationLoadDataPolicy(SKDScheduleCostChart chart, String propertyName)
	{
		this.chart = chart;
		this.propertyName = propertyName;
	}

	public SKDScheduleCostChart getChart()
	{
		return chart;
	}

	/** The cost stored on the reservation, 0 when none is. */
	public double getValue(IlvReservation reservation)
	{
		Object v = reservation instanceof IlvUserPropertyHolder ? ((IlvUserPropertyHolder) reservation).getProperty(propertyName) : null;
		// A missing property, or a value that is not a number, counts as 0.
		return v instanceof Number ? ((Number) v).doubleValue() : 0d;
	}

	/**
	 * Fills a data set with the resource's cost as a stair: one point at every start and end of its
	 * reservations' work (x = time in ms), valued with the costs of the work in progress from there on.
	 */
	void fill(IlvDefaultDataSet set, IlvGanttModel model, IlvResource resource)
	{
		List<IlvReservation> reservations = new ArrayList<IlvReservation>();
		// A sorted set, so equal times collapse to one point and the x values come out ascending.
		TreeSet<Long> times = new TreeSet<Long>();
		if (model != null && resource != null)
		{
			Iterator<IlvReservation> it = model.reservationIterator(resource);
			while (it.hasNext())
			{
				IlvReservation r = it.next();
				reservations.add(r);
				times.add(r.getActivity().getStartTime().getTime());
				times.add(r.getActivity().getEndTime().getTime());
			}
		}
		// With no model, no resource or no reservations, both arrays are empty.
		double[] x = new double[times.size()];
		double[] y = new double[times.size()];
		int i = 0;
		for (long t : times)
		{
			x[i] = t;
			for (IlvReservation r : reservations)
			{
				// The start is inclusive and the end exclusive, so at a reservation's end its cost
				// is no longer counted. Example: costs 5 over [0,10) and 3 over [5,20) give the
				// points (0,5), (5,8), (10,3) and (20,0).
				if (r.getActivity().getStartTime().getTime() <= t && t < r.getActivity().getEndTime().getTime())
					y[i] += getValue(r);
			}
			i++;
		}
		set.setXValues(x);
		set.setYValues(y);
	}
}
