/*
 * Builds an in-memory Gantt model with one laborer, WILSON, whose shift runs from hour 8 to hour
 * 17 of DAY and begins at a depot stop. It also adds two reserved assignments, out of time order.
 * The tests then ask MapFacadeTG.getUpdateRoutesData for routes over a visible interval. The reply
 * holds an allRoutes array with one entry per requested resource; each entry has either stops or a
 * noroute flag. A facade instance remembers the routes it has sent, so the same request returns an
 * empty object until clearCache is called.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeSet;

import org.junit.Test;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.model.MXReservation;
import com.ibm.tivoli.maximo.skd.model.MXResource;
import com.ibm.tivoli.maximo.skd.model.MXShiftInfo;

import ilog.views.gantt.IlvTimeInterval;

/**
 * The map routes of the dispatch view: a laborer's stops in its shift, start location first and
 * by start time; the same routes asked again are not sent twice.
 */
public class MapFacadeTGTest
{
	/**
	 * Milliseconds per hour; every time in these tests is DAY plus whole hours.
	 */
	private static final long H = 3600000L;
	private static final long DAY = 1767225600000L; // a midnight, UTC

	/**
	 * The model and wilson are instance fields filled in the constructor, and JUnit makes a new
	 * instance for each test, so no test sees another test's changes.
	 */
	private final MXGanttModel model = new MXGanttModel();
	private final MXResource wilson = new MXResource("WILSON", "Wilson");

	public MapFacadeTGTest()
	{
		model.setUserTimezone(TimeZone.getDefault());
		MXActivity root = new MXActivity("ROOT", "Dispatch", new Date(DAY), new Date(DAY + 24 * H));
		model.setRootActivity(root);
		MXResource rootRes = new MXResource("ROOTRES", "Dispatch");
		model.setRootResource(rootRes);
		model.addResource(wilson, rootRes);
		// The tests set FWMTYPE LABOR and GISABLE true on each resource they expect a route for.
		wilson.setProperty("FWMTYPE", "LABOR");
		wilson.setProperty("GISABLE", Boolean.TRUE);
		// The shift runs from DAY+8h to DAY+17h, so the stops at 9 and 13 fall inside it.
		MXShiftInfo shift = new MXShiftInfo(DAY + 8 * H, DAY + 17 * H);
		// The SL: prefix keeps stop() from adding this activity to the model. It reaches the route
		// only through the shift's start location.
		shift.setStartlocation(stop(root, "SL:DEPOT", 8));
		wilson.setProperty("SHIFTINFO", new TreeSet<MXShiftInfo>(Arrays.asList(shift)));
		// The 13:00 stop is added before the 9:00 one, so the expected order 1001 then 1002 has to
		// come from the start times, not from the order of insertion.
		model.addReservation(new MXReservation(wilson, stop(root, "1002", 13)));
		model.addReservation(new MXReservation(wilson, stop(root, "1001", 9)));
	}

	/**
	 * Builds a one-hour activity starting at the given hour of DAY. Its ROUTEINFO, "r-" plus the
	 * id, is read back later as the stop's routedata.
	 */
	private MXActivity stop(MXActivity root, String id, int hour)
	{
		MXActivity a = new MXActivity(id, id, new Date(DAY + hour * H), new Date(DAY + (hour + 1) * H));
		a.setProperty("FWMTYPE", id.startsWith("SL:") ? "STARTLOCATION" : "ASSIGNMENT");
		a.setProperty("ROUTEINFO", "r-" + id);
		a.setProperty("MBO_JSON", new JSONObject());
		if (!id.startsWith("SL:"))
			model.addActivity(a, root);
		return a;
	}

	@Test
	public void routeStopsInShiftAndNoRepeat()
	{
		MapFacadeTG facade = new MapFacadeTG();
		// The visible window, 06:00 to 20:00, covers the whole shift.
		IlvTimeInterval visible = new IlvTimeInterval(new Date(DAY + 6 * H), new Date(DAY + 20 * H));
		JSONObject first = facade.getUpdateRoutesData(Arrays.asList("WILSON"), visible, model, new JSONObject());
		JSONObject route = (JSONObject) ((JSONArray) first.get("allRoutes")).get(0);
		JSONArray stops = (JSONArray) route.get("stops");
		assertEquals("SL:DEPOT", ((JSONObject) stops.get(0)).get("activityid"));
		assertEquals("1001", ((JSONObject) stops.get(1)).get("activityid"));
		assertEquals("1002", ((JSONObject) stops.get(2)).get("activityid"));
		assertEquals("r-1001", ((JSONObject) stops.get(1)).get("routedata"));

		// The same routes again: nothing new to send.
		assertTrue(facade.getUpdateRoutesData(Arrays.asList("WILSON"), visible, model, new JSONObject()).isEmpty());
		// After clearCache they are sent again.
		facade.clearCache();
		// After clearCache the facade has no memory of sent routes, so the one route comes back in
		// full.
		assertEquals(1, ((JSONArray) facade.getUpdateRoutesData(Arrays.asList("WILSON"), visible, model, new JSONObject()).get("allRoutes")).size());
	}

	@Test
	public void eachResourceKeepsItsOwnShiftEnd()
	{
		// Wilson's shift now ends at 12:00; Smith, after him, works from 13:00 to 19:00.
		wilson.setProperty("SHIFTINFO", new TreeSet<MXShiftInfo>(Arrays.asList(new MXShiftInfo(DAY + 8 * H, DAY + 12 * H))));
		// Smith is requested after Wilson, so his route is the second entry, index 1, of
		// allRoutes.
		MXResource smith = new MXResource("SMITH", "Smith");
		model.addResource(smith, model.getRootResource());
		smith.setProperty("FWMTYPE", "LABOR");
		smith.setProperty("GISABLE", Boolean.TRUE);
		smith.setProperty("SHIFTINFO", new TreeSet<MXShiftInfo>(Arrays.asList(new MXShiftInfo(DAY + 13 * H, DAY + 19 * H))));
		MXActivity root = (MXActivity) model.getRootActivity();
		// Smith's stops at 14 and 16 fall after Wilson's new 12:00 end but inside Smith's own 13
		// to 19 shift. The test expects both stops, so each route must be cut at its own
		// resource's shift end.
		model.addReservation(new MXReservation(smith, stop(root, "2001", 14)));
		model.addReservation(new MXReservation(smith, stop(root, "2002", 16)));

		IlvTimeInterval visible = new IlvTimeInterval(new Date(DAY + 6 * H), new Date(DAY + 20 * H));
		JSONArray routes = (JSONArray) new MapFacadeTG().getUpdateRoutesData(Arrays.asList("WILSON", "SMITH"), visible, model, new JSONObject()).get("allRoutes");
		JSONObject route = (JSONObject) routes.get(1);
		// A missing noroute value (null) means a route was built.
		assertEquals(null, route.get("noroute"));
		JSONArray stops = (JSONArray) route.get("stops");
		assertEquals(2, stops.size());
		assertEquals("2002", ((JSONObject) stops.get(1)).get("activityid"));
	}

	@Test
	public void resourceWithoutShiftInViewHasNoRoute()
	{
		// This window, 18:00 to 22:00, starts after Wilson's shift ends at 17:00, so no shift of
		// his lies in view.
		IlvTimeInterval evening = new IlvTimeInterval(new Date(DAY + 18 * H), new Date(DAY + 22 * H));
		JSONObject data = new MapFacadeTG().getUpdateRoutesData(Arrays.asList("WILSON"), evening, model, new JSONObject());
		JSONObject route = (JSONObject) ((JSONArray) data.get("allRoutes")).get(0);
		assertEquals(Boolean.TRUE, route.get("noroute"));
	}
}
