/*
 * Exercises the route service of the compressor project together with the scheduler's travel-time
 * matrix. The first test starts a stub route server, registers a map whose distance matrix address
 * is that stub, and fills one origin-destination pair of the matrix. It then stages project 201,
 * builds routes from labor assignments, clears the travel time of a moved assignment and builds
 * the routes again. The second test subclasses the service to record every connection key it
 * frees, and checks that building routes and clearing travel data each give their connection back.
 */
package com.ibm.tivoli.maximo.slroute;

import static com.ibm.tivoli.maximo.skd.service.CompressorProject.query;
import static com.ibm.tivoli.maximo.skd.service.CompressorProject.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.tivoli.maximo.skd.service.CompressorProject;
import com.ibm.tivoli.maximo.skd.service.SKDMAPInputParamInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import local.stubs.RouteSolveStubServer;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.ConnectionKey;
import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/**
 * Routes of the compressor project (the route service SLROUTE the server started) and the travel times between its work
 * orders (the scheduler service's travel-time matrix, from the map's route service stand-in).
 */
public class SLRouteServiceTest {
	/**
	 * Stops the server after every test, including one that failed midway.
	 */
	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void travelTimesOfTheMapFillTheMatrixAndTheRoutesOfTheAssignedLabor() throws Exception {
		// The stub lives for the whole test and is closed when the try block ends; its URL becomes
		// the map's spatialdistancematrix address below.
		try (RouteSolveStubServer route = new RouteSolveStubServer()) {
			CompressorProject.start();
			UserInfo ui = MXServer.getMXServer().getSystemUserInfo();
			ui.setInsertSite("BEDFORD");
			sql("insert into mapmanager (mapmanagerid, mapname, active, ismobile, spatialdistancematrix) values (1, 'CITY', 1, 0, '" + route.getRouteUrl() + "')",
					"insert into mapsites (mapsitesid, mapname, siteid) values (1, 'CITY', 'BEDFORD')",
					"insert into assignment (assignmentid, wonum, siteid, orgid, craft, laborcode, laborhrs, status, scheduledate) values "
							+ "(701, '6000-20', 'BEDFORD', 'EAGLENA', 'MECH', 'WILSON', 5, 'ASSIGNED', TIMESTAMP '2026-12-14 11:00:00'), "
							+ "(702, '6000-10', 'BEDFORD', 'EAGLENA', 'MECH', 'WILSON', 3, 'ASSIGNED', TIMESTAMP '2026-12-14 08:00:00'), "
							+ "(703, '6000-30', 'BEDFORD', 'EAGLENA', 'ELECT', 'JONES', 2, 'ASSIGNED', TIMESTAMP '2026-12-14 11:00:00'), "
							+ "(704, '6000-20', 'BEDFORD', 'EAGLENA', 'MECH', 'WILSON', 5, 'ASSIGNED', TIMESTAMP '2026-12-15 08:00:00'), "
							+ "(705, '6000-30', 'BEDFORD', 'EAGLENA', 'ELECT', null, 2, 'WAITASGN', null)");
			// Linked maps keep insertion order; the keys WO6010 and WO6020 appear as work orders
			// 6010 and 6020 in the matrix row checked below.
			Map<String, SKDMAPInputParamInfo> from = new LinkedHashMap<String, SKDMAPInputParamInfo>();
			from.put("WO6010", new SKDMAPInputParamInfo(-122.40, 37.80));
			Map<String, SKDMAPInputParamInfo> to = new LinkedHashMap<String, SKDMAPInputParamInfo>();
			to.put("WO6020", new SKDMAPInputParamInfo(-122.40, 37.70));
			// One origin and one destination give the count of 1 asserted here.
			assertEquals(1, CompressorProject.service().updateTravelTimeMatrixFor(CompressorProject.ID, from, to, null, null, ui));
			// The expected value is the stub's minutes turned into whole seconds and then into
			// hours: 12.5 minutes gives 750 seconds and 0.2083 hours; the 1e-4 tolerance allows
			// for rounding in storage.
			assertEquals(Math.round(RouteSolveStubServer.minutesBetween(-122.40, 37.80, -122.40, 37.70) * 60) / 3600.0,
					((Number) query("select traveltime from skdorigindestmatrix where fromworkorder = 6010 and toworkorder = 6020 and orgid = 'EAGLENA'")).doubleValue(), 1e-4);

			CompressorProject.service().getFutureModel(ui, CompressorProject.ID).get(); // the project's work orders staged
			SLRouteServiceRemote service = (SLRouteServiceRemote) MXServer.getMXServer().lookup("SLROUTE");
			MboSetRemote projects = service.getMboSet("SKDPROJECT", ui);
			projects.setWhere("skdprojectid = 201");
			// Assignment 705 has no labor code and no date, so it belongs to none of the three
			// routes.
			assertEquals(Integer.valueOf(3), service.createSLRBasedOnSKDProject(projects.getMbo(0))); // WILSON two days, JONES one
			// Stops follow schedule time, so 6000-10 at 08:00 precedes 6000-20 at 11:00 even
			// though 701 was inserted first.
			assertEquals("6000-10 6000-20", query("select listagg(s.wonum, ' ') within group (order by s.stopseq) from slroutestop s, slroute r "
					+ "where s.slrouteid = r.slrouteid and r.laborcode = 'WILSON' and r.routedate = TIMESTAMP '2026-12-14 00:00:00'"));
			Object travel = query("select traveltime from slroutestop where assignmentid = 701");
			assertEquals(0.1853, ((Number) travel).doubleValue(), 1e-4); // 11.1 km at 60 km/h from 6000-10

			MboSetRemote assignments = service.getMboSet("ASSIGNMENT", ui);
			assignments.setWhere("assignmentid = 702");
			MboRemote first = assignments.getMbo(0);
			service.clearSLRTravelTimeData(first); // 6000-10 moved: the way on to 6000-20 is not known any more
			// Assignment 701 is the stop after 702 on the same route, so clearing 702 empties its
			// travel time.
			assertNull(query("select traveltime from slroutestop where assignmentid = 701"));
			assertEquals(Integer.valueOf(3), service.createSLRBasedOnSKDProject(projects.getMbo(0))); // made again, not added
			// Still three routes for project 201 after the second build, so the old routes were
			// replaced and not kept alongside the new ones.
			assertEquals(3L, ((Number) query("select count(*) from slroute where skdprojectid = 201")).longValue());
		}
	}

	@Test
	public void routesMadeAndTravelTimesClearedFreeTheirConnection() throws Exception {
		CompressorProject.start();
		UserInfo ui = MXServer.getMXServer().getSystemUserInfo();
		sql("insert into assignment (assignmentid, wonum, siteid, orgid, craft, laborcode, laborhrs, status, scheduledate) values "
				+ "(702, '6000-10', 'BEDFORD', 'EAGLENA', 'MECH', 'WILSON', 3, 'ASSIGNED', TIMESTAMP '2026-12-14 08:00:00')");
		final List<ConnectionKey> freed = new ArrayList<ConnectionKey>();
		// Records each key handed to freeDBConnection before passing it on, so the test can count
		// and compare them.
		SLRouteService service = new SLRouteService(MXServer.getMXServer()) {
			public void freeDBConnection(ConnectionKey key) {
				freed.add(key);
				super.freeDBConnection(key);
			}
		};
		MboSetRemote projects = service.getMboSet("SKDPROJECT", ui);
		projects.setWhere("skdprojectid = 201");
		service.createSLRBasedOnSKDProject(projects.getMbo(0));
		// Building the routes frees exactly one connection.
		assertEquals(1, freed.size());
		MboSetRemote assignments = service.getMboSet("ASSIGNMENT", ui);
		assignments.setWhere("assignmentid = 702");
		service.clearSLRTravelTimeData(assignments.getMbo(0));
		assertEquals(2, freed.size());
		// Clearing travel data frees one more, and it is the connection key of the assignment's
		// own user info.
		assertEquals(assignments.getMbo(0).getUserInfo().getConnectionKey(), freed.get(1));
	}
}
