package com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.data;

import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;
import com.ibm.tivoli.maximo.skd.model.IMXReservation;
import com.ibm.tivoli.maximo.skd.model.SKDPMResourceInfo;
import com.ibm.tivoli.maximo.util.buckets.ShiftDataSet;

import java.util.List;

import psdi.security.UserInfo;

/**
 * The load a PM reservation puts on its resource: one range per forecast segment of the reservation
 * (its pmloadDataValue list, as the PM reservation data manager fills it), valued in the segment's
 * craft hours. Null when the reservation carries no segments.
 */
public class ReservationLoadHoursDataPolicy {

	@SuppressWarnings("unchecked")
	public ShiftDataSet getLoadDataSet(IMXGanttModel model, IMXReservation reservation, UserInfo userInfo) {
		List<SKDPMResourceInfo> segments = (List<SKDPMResourceInfo>) reservation.getProperty("pmloadDataValue");
		if (segments == null || segments.isEmpty()) {
			return null;
		}
		// The data set is keyed by the reservation's activity id.
		ShiftDataSet ds = new ShiftDataSet(reservation.getMXActivity().getID());
		for (SKDPMResourceInfo seg : segments) {
			// A segment without a start or an end adds no range.
			if (seg == null || seg.getStartTime() == null || seg.getEndTime() == null) {
				continue;
			}
			Double hrs = seg.getCraftLoadHrs();
			// A segment with no craft hours still adds its range, valued 0.
			ds.addData(seg.getStartTime(), seg.getEndTime(), hrs == null ? 0d : hrs.doubleValue());
		}
		return ds;
	}
}
