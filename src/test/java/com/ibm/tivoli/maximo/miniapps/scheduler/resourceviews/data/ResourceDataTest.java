/*
 * Builds a model with one PM activity reserved on the MECH craft and attaches three
 * forecast-segment loads to the reservation under pmloadDataValue. It then asks
 * ResourceData.getLoadHoursData for the craft's load. The result holds the raw data set and the
 * day, week and month buckets, each keyed by a yyyyMMdd string of the bucket's start. The test
 * checks the sum in each bucket and the span of one week bucket.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.model.SKDPMResourceInfo;
import com.ibm.tivoli.maximo.skd.resources.ListLoadDataSets;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import psdi.server.FreshServer;

import psdi.security.UserInfo;

/**
 * A craft's load from a PM's forecast segments goes into the resource view's day, week (from
 * Monday) and month buckets (settings from the started server).
 */
public class ResourceDataTest {
	private static final long H = 3600000L;
	private static final long T0 = 1797235200000L; // Mon 14 Dec 2026 08:00 UTC

	/**
	 * The end is start plus the given hours, and the craft load hours equal those hours. load is
	 * the figure the buckets are expected to add up.
	 */
	private static SKDPMResourceInfo segment(long start, long hours, double load) {
		SKDPMResourceInfo s = new SKDPMResourceInfo();
		s.setStartTime(new Date(start));
		s.setEndTime(new Date(start + hours * H));
		s.setCraftLoadHrs((double) hours);
		s.setCraftLoad(load);
		return s;
	}

	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void pmSegmentLoadGoesIntoDayWeekAndMonthBuckets() throws Exception {
		FreshServer.start(); // the overlap settings (skd.avail.overlap, skd.load.overlap) are the server's
		MXGanttModel model = new MXGanttModel();
		MXActivity root = new MXActivity("ROOT", "Project", new Date(T0), new Date(T0 + 14 * 24 * H));
		model.setRootActivity(root);
		MXActivity pm = new MXActivity("PM_PM1", "Pump PM", new Date(T0), new Date(T0 + 8 * 24 * H));
		pm.setProperty("_OBJECTNAME", "PM");
		model.addActivity(pm, root);
		MXResource mech = new MXResource("CRAFT_MECH", "Mechanic");
		mech.setProperty("CRAFT", "MECH");
		model.setRootResource(mech);
		model.setWeekday("02");
		MXReservation r = new MXReservation.Factory().createReservation(mech, pm);
		List<SKDPMResourceInfo> segments = new ArrayList<SKDPMResourceInfo>();
		segments.add(segment(T0, 4, 2));                 // Mon 14 Dec
		segments.add(segment(T0 + 24 * H, 2, 1));        // Tue 15 Dec
		segments.add(segment(T0 + 7 * 24 * H, 1, 3));    // Mon 21 Dec, the next week
		r.setProperty("pmloadDataValue", segments);
		model.addReservation(r);

		// The user is made in memory and not read from the server.
		ListLoadDataSets load = new ResourceData().getLoadHoursData(model, mech, new UserInfo("PLANNER", "PLANNER", true));

		// Three segments go in, so the raw data set holds three entries.
		assertEquals(3, load.loadDataSet.getData().size());
		// The bucket for T0's day holds 2.0, the first segment's load and not its 4 hours, so the
		// buckets add up load values.
		assertEquals(2.0, load.dailyShiftBucket.get("20261214").getValue(), 1e-9);
		// T0+30h falls on the second segment's day; calculateKey looks up that day's key instead
		// of a literal.
		assertEquals(1.0, load.dailyShiftBucket.get(load.dailyShiftBucket.calculateKey(new Date(T0 + 30 * H))).getValue(), 1e-9);
		// No segment falls on the third day, so that bucket does not exist at all (null, not
		// zero).
		assertNull(load.dailyShiftBucket.get("20261216"));
		// T0+3 days lies in the first week, whose bucket holds 2 + 1 = 3.
		assertEquals(3.0, load.weeklyShiftBucket.get(load.weeklyShiftBucket.calculateKey(new Date(T0 + 3 * 24 * H))).getValue(), 1e-9);
		// The second week holds only the third segment, whose load is 3.
		assertEquals(3.0, load.weeklyShiftBucket.get("20261221").getValue(), 1e-9);
		// The month bucket holds all three segments: 2 + 1 + 3 = 6.
		assertEquals(6.0, load.monthlyShiftBucket.get("20261201").getValue(), 1e-9);
		// a week bucket spans Monday 00:00 to the end of Sunday
		assertEquals(new Date(T0 - 8 * H), load.weeklyShiftBucket.get("20261214").getStart());
		// The week ends one millisecond before the next Monday's midnight: T0 − 8h + 7 days − 1
		// ms.
		assertEquals(new Date(T0 - 8 * H + 7 * 24 * H - 1), load.weeklyShiftBucket.get("20261214").getEnd());
	}
}
