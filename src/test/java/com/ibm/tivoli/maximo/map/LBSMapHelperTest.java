/*
 * Checks the map data that LBSMapHelper builds for a device location. Each test starts a fresh
 * server with its own map settings. It then passes getLBSData a stub device whose update time and
 * accuracy are chosen against those settings, and reads back the tolerance states and fallback
 * values.
 */
package com.ibm.tivoli.maximo.map;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.After;
import org.junit.Test;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.map.interfaces.CombinedLBS;
import com.ibm.tivoli.maximo.map.interfaces.LBS;

import psdi.server.FreshServer;
import psdi.server.MXServer;

/** Map data of device locations: update tolerance and accuracy states from the LBS settings. */
public class LBSMapHelperTest {

	/**
	 * Stopping the server after each test lets the next test start it with different settings.
	 */
	@After
	public void stop() {
		FreshServer.stop();
	}

	/**
	 * Stub device whose LBS coordinates (10, 20) differ from its plain ones (1, 2), so the
	 * longitude in the map data shows which pair was used; only update time and accuracy vary.
	 */
	private static class Device implements CombinedLBS {
		final Date lastUpdate;
		final Double accuracy;

		Device(Date lastUpdate, Double accuracy) {
			this.lastUpdate = lastUpdate;
			this.accuracy = accuracy;
		}

		public Double getLongitudeX() { return 1.0; }
		public Double getLatitudeY() { return 2.0; }
		public Double getAltitude() { return null; }
		public Double getAltitudeAccuracy() { return null; }
		public Double getHeading() { return null; }
		public Double getSpeed() { return null; }
		public Double getLocationAccuracy() { return accuracy; }
		public Date getLastUpdate() { return lastUpdate; }
		public Double getLBSLongitudeX() { return 10.0; }
		public Double getLBSLatitudeY() { return 20.0; }
	}

	@Test
	public void statesFollowTheToleranceSettings() throws Exception {
		FreshServer.start("mxe.map.lbs.updatetolerance=60", "mxe.map.lbs.maxaccuracy=25");
		// Ages are counted back from the server's date: 30 s and 120 s old fall on either side of
		// the tolerance of 60, and an accuracy of 25.0, equal to the maximum, still counts as
		// inside while 26.0 exceeds.
		Date now = MXServer.getMXServer().getDate();
		LBSMapHelper helper = new LBSMapHelper();
		JSONObject fresh = helper.getLBSData(new Device(new Date(now.getTime() - 30000), 25.0));
		assertEquals("INSIDE_TOLERANCE", fresh.get(LBSMapHelper.LAST_UPDATE_CONDITION_STATE));
		assertEquals("INSIDE_TOLERANCE", fresh.get(LBSMapHelper.MAX_ACCURACY_STATE));
		assertEquals(10.0, fresh.get(LBSMapHelper.LNG_PROPERTY));
		assertEquals(Boolean.FALSE, fresh.get(LBSMapHelper.LBS_ONLY));
		JSONObject stale = helper.getLBSData(new Device(new Date(now.getTime() - 120000), 26.0));
		assertEquals("EXCEEDED_TOLERANCE", stale.get(LBSMapHelper.LAST_UPDATE_CONDITION_STATE));
		assertEquals("EXCEEDED_TOLERANCE", stale.get(LBSMapHelper.MAX_ACCURACY_STATE));
		// A device with no update time and no accuracy is reported as exceeding both tolerances.
		JSONObject unknown = helper.getLBSData(new Device(null, null));
		assertEquals("EXCEEDED_TOLERANCE", unknown.get(LBSMapHelper.LAST_UPDATE_CONDITION_STATE));
		assertEquals("EXCEEDED_TOLERANCE", unknown.get(LBSMapHelper.MAX_ACCURACY_STATE));
	}

	@Test
	public void missingSettingsTakeTheirDefaults() throws Exception {
		// An unreadable maxtime value falls back to 86400, and the tolerance, never set, to 300.
		FreshServer.start("mxe.map.lbs.maxtime=oops");
		assertEquals(86400, new LBSMapHelper().getMaxTimeSinceLastUpdate());
		assertEquals(300, LBSMapHelper.LBS_MAXIMO_PROPERTIES.Tolerance.getMaximoValue());
	}
}
