/*
 * Checks SpatialTravelTimeMatrix against a local route-solving stub. The test seeds an active map
 * configuration for a site and points its distance-matrix URL at the stub. It then compares the
 * returned list with times worked out from the stub's own formula. Without a URL the result is
 * null, and the spatial and linear install checks are run with no licence key.
 */
package com.ibm.tivoli.maximo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.ibm.tivoli.maximo.map.mapman.app.MapManager;
import com.ibm.tivoli.maximo.skd.service.SKDMAPInputParamInfo;

import local.stubs.RouteSolveStubServer;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** Travel times between points come from the route service named by the site's active map configuration. */
public class SpatialTravelTimeMatrixTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	/**
	 * Runs each statement in turn on the system connection, to seed the tables the code under test
	 * reads.
	 */
	private static void sql(String... statements) throws Exception {
		DBManager db = MXServer.getMXServer().getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			for (String q : statements) {
				s.execute(q);
			}
		}
	}

	/**
	 * The insert site is the site that the mapsites row ties to the CITY configuration.
	 */
	private static UserInfo userAtSite(String site) throws Exception {
		UserInfo ui = MXServer.getMXServer().getSystemUserInfo();
		ui.setInsertSite(site);
		return ui;
	}

	/**
	 * Expected seconds are the stub's minute figure times 60, rounded, so the check follows
	 * whatever the stub computes.
	 */
	private static long seconds(SKDMAPInputParamInfo a, SKDMAPInputParamInfo b) {
		return Math.round(RouteSolveStubServer.minutesBetween(a.getLongitudeX(), a.getLatitudeY(), b.getLongitudeX(), b.getLatitudeY()) * 60);
	}

	@Test
	public void matrixHoldsTheRouteServiceTravelTimesRowByRow() throws Exception {
		try (RouteSolveStubServer route = new RouteSolveStubServer()) {
			FreshServer.start();
			// An active, non-mobile map configuration whose spatialdistancematrix holds the stub's
			// URL, linked to site S1.
			sql("insert into mapmanager (mapmanagerid, mapname, active, ismobile, spatialdistancematrix) values (1, 'CITY', 1, 0, '" + route.getRouteUrl() + "')",
					"insert into mapsites (mapsitesid, mapname, siteid) values (1, 'CITY', 'S1')");
			SKDMAPInputParamInfo depot = new SKDMAPInputParamInfo(-122.40, 37.80);
			SKDMAPInputParamInfo yard = new SKDMAPInputParamInfo(-122.27, 37.80);
			SKDMAPInputParamInfo site1 = new SKDMAPInputParamInfo(-122.40, 37.70);
			SKDMAPInputParamInfo site2 = new SKDMAPInputParamInfo(-121.89, 37.34);
			List<Long> times = new SpatialTravelTimeMatrix().calculateTravelTimeMatrixFor(Arrays.asList(depot, yard), Arrays.asList(site1, site2), userAtSite("S1"));
			// Row by row means origin-major: depot to site1, depot to site2, yard to site1, yard
			// to site2.
			assertEquals(Arrays.asList(seconds(depot, site1), seconds(depot, site2), seconds(yard, site1), seconds(yard, site2)), times);
			assertEquals(667L, (long) times.get(0)); // 11.1 km at 60 km/h
			// One solve per origin and destination pair: 2 origins by 2 destinations gives 4.
			assertEquals(4, route.getSolveCount());
		}
	}

	@Test
	public void withoutARouteUrlNoRequestIsMadeAndTheMatrixIsNull() throws Exception {
		FreshServer.start();
		sql("insert into mapmanager (mapmanagerid, mapname, active, ismobile) values (1, 'CITY', 1, 0)",
				"insert into mapsites (mapsitesid, mapname, siteid) values (1, 'CITY', 'S1')");
		// This configuration row has no spatialdistancematrix, so the matrix comes back null.
		assertNull(new SpatialTravelTimeMatrix().calculateTravelTimeMatrixFor(Arrays.asList(new SKDMAPInputParamInfo(0, 0)),
				Arrays.asList(new SKDMAPInputParamInfo(1, 1)), userAtSite("S1")));
	}

	@Test
	public void spatialAndLinearOptionsAreRefusedWithoutALicenceKey() throws Exception {
		FreshServer.start();
		// DBSPATIAL is set to 1, yet both checks still answer false.
		sql("insert into maxvars (varname, varvalue) values ('DBSPATIAL', '1')");
		assertFalse(MapManager.isSpatialInstalled());
		assertFalse(MapDataUtils.isLinearInstalled());
	}
}
