/*
 * Each test starts a fresh server with a local stub weather server, seeds the organization row,
 * its alert end point and the WEATHER JSON resources so that outgoing calls reach the stub, then
 * drives the WEATHER service. The checks cover both the requests the stub recorded and the rows
 * the service wrote. The third test needs no stub: it saves a WEATHERASSETSUB record and checks
 * the event and user subscription rows that its listener writes and then removes. The @After hook
 * stops the server so the next test starts from its own database.
 */
package com.ibm.tivoli.maximo.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import local.stubs.WeatherStubServer;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/** The weather service (maxservice WEATHER) registers the organization's alert end points, reads a forecast through its
 * shipped JSON resources and counts the calls in WEATHERUSAGE; the local weather service answers. */
public class WeatherAPIServiceTest {

	@After
	public void stop() {
		// Runs after every test, failing ones included, so a server started by one test is never
		// still running when the next test starts its own.
		FreshServer.stop();
	}

	private static String scripts() throws Exception {
		String s = FreshServer.shippedProperties().getProperty("mxe.db.scripts");
		// The schema and seed scripts are appended only when the shipped list lacks "mbo-schema",
		// so they are not listed twice; the check is a plain substring match on the whole comma
		// separated list.
		return s.contains("mbo-schema") ? s : s + ",db/mbo-schema.sql,db/mbo-seed.sql";
	}

	private static Statement startWith(WeatherStubServer wx, String alertUrl) throws Exception {
		// The script list goes in as a start property, so the weather tables exist before the
		// inserts below run.
		FreshServer.start("mxe.db.scripts=" + scripts(), "weatherapi.log.calls=1");
		DBManager db = MXServer.getMXServer().getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		Statement s = con.createStatement();
		// The organization starts with isregistered 0, so the tests can see whether registration
		// changes it; serverurl points at the stub, so the registration request lands there.
		s.execute("insert into weatherorg (weatherorgid, org, clientid, serverurl, isregistered) values (1, 'ORG1', 'C1', '" + wx.getBaseUrl() + "', 0)");
		s.execute("insert into weatherendpoint (weatherendpointid, org, username, password, endpointurl) values (1, 'ORG1', 'u', 'p', '" + alertUrl + "')");
		// The fixed local host and port in every WEATHER resource URL is swapped for the stub's
		// base URL, so forecast and history reads go to the stub; URLs without that prefix are
		// left as they are by replace. The statement is returned open so the tests can query with
		// it afterwards.
		s.execute("update jsonresource set url = replace(url, 'http://127.0.0.1:8092', '" + wx.getBaseUrl() + "') where resourcetype = 'WEATHER'");
		return s;
	}

	@Test
	public void registersEndPointsReadsForecastAndHistoryAndCountsCalls() throws Exception {
		try (WeatherStubServer wx = new WeatherStubServer(0)) {
			Statement s = startWith(wx, "http://127.0.0.1/alerts");
			WeatherAPIService svc = (WeatherAPIService) MXServer.getMXServer().lookup("WEATHER");

			// With true, the service sends the organization's end points as one PUT to /endpoints.
			// That PUT is the stub's first recorded request, and its JSON body must match
			// character for character, key order included.
			svc.registryEndPointsForAlerts(true);
			assertEquals("PUT /endpoints [{\"password\":\"p\",\"endpoint\":\"http://127.0.0.1/alerts\",\"username\":\"u\"}]", wx.getRequests().get(0));
			// Successful registration sets isregistered from 0 to 1.
			ResultSet rs = s.executeQuery("select isregistered from weatherorg where org = 'ORG1'");
			rs.next();
			assertEquals(1, rs.getInt(1));

			Map<String, Object> f = svc.getDailyForecastForGeocode(MXServer.getMXServer().getSystemUserInfo(), 33.5, -84.25, 7, "Fire");
			// The second, unchecked call is what makes the usage count below reach 2; only the
			// first result is inspected, where seven days give seven temperatureMax entries.
			svc.getDailyForecastForGeocode(MXServer.getMXServer().getSystemUserInfo(), 33.5, -84.25, 7, "Fire");
			assertEquals(7, ((List<?>) f.get("temperatureMax")).size());
			// Index 1 is the first forecast request, index 0 being the PUT; everything from the
			// first '&' is cut, so only the path and geocode are compared.
			assertEquals("GET /v3/wx/forecast/daily/7day?geocode=33.5,-84.25", wx.getRequests().get(1).replaceAll("&.*", ""));
			// Usage is counted per product name and resource name, so the two forecast calls under
			// "Fire" give a count of 2.
			rs = s.executeQuery("select count from weatherusage where productname = 'Fire' and resourcename = 'DAILYFORECAST'");
			rs.next();
			assertEquals(2, rs.getInt(1));

			// hourly observations of the two days asked
			Map<String, Object> h = svc.getHistoricalWeatherForGeocode(MXServer.getMXServer().getSystemUserInfo(), 33.5, -84.25,
					java.sql.Timestamp.valueOf("2026-11-01 12:00:00"), java.sql.Timestamp.valueOf("2026-11-02 12:00:00"), "Fire");
			assertEquals(48, ((List<?>) h.get("observations")).size());

			// no WX_ licence key is installed
			assertFalse(svc.isWeatherLicenseInstalled("Fire"));
		}
	}

	@Test
	public void refusedRegistrationLeavesOrganizationUnregistered() throws Exception {
		try (WeatherStubServer wx = new WeatherStubServer(0)) {
			Statement s = startWith(wx, "mailto:alerts"); // the weather service takes http end points only
			WeatherAPIService svc = (WeatherAPIService) MXServer.getMXServer().lookup("WEATHER");
			// The mailto end point makes registration fail; the service reports this as an
			// MXApplicationException, and fail() makes sure the call does not return normally.
			try {
				svc.registryEndPointsForAlerts(true);
				fail();
			} catch (MXApplicationException e) {
				assertEquals("orgregisterfail", e.getErrorKey());
			}
			List<String> req = wx.getRequests();
			// The PUT was still sent, so the refusal comes from the stub's answer and not from a
			// check made before sending.
			assertTrue(req.get(0).startsWith("PUT /endpoints"));
			ResultSet rs = s.executeQuery("select isregistered from weatherorg where org = 'ORG1'");
			rs.next();
			// A failed registration leaves isregistered at 0.
			assertEquals(0, rs.getInt(1));
		}
	}

	/** The service's listener on WEATHERASSETSUB: subscribing to an asset's weather alerts creates the product's alert event and
	 * the user's subscription to it; deleting the asset subscription takes the user's subscription away. */
	@Test
	public void savedAssetSubscriptionSubscribesTheUserToAlerts() throws Exception {
		// Only the script list is passed, because this test works on database records alone and
		// calls no weather service.
		FreshServer.start("mxe.db.scripts=" + scripts());
		MXServer server = MXServer.getMXServer();
		MboSetRemote subs = server.getMboSet("WEATHERASSETSUB", server.getSystemUserInfo());
		MboRemote sub = subs.add();
		sub.setValue("org", "ORG1");
		sub.setValue("intobjectname", "ASSET");
		sub.setValue("objectid", 42);
		sub.setValue("productcode", "WXALERT");
		sub.setValue("ownerid", "MAXADMIN");
		sub.setValue("usernotftype", "EMAIL");
		// The listener acts on save; the event and user subscription rows below exist only after
		// this call.
		subs.save();
		DBManager db = server.getDBManager();
		Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement();
		ResultSet rs = s.executeQuery("select eventfilter, onadd, onupdate, ondelete from osevent where intobjectname = 'MXWEATHERALERT' and eventname = 'WXALERT'");
		assertTrue(rs.next());
		// The event filter selects alerts by product code, and the event is raised on add and
		// update but not on delete, read as 1 1 0.
		assertEquals(":productcode='WXALERT' 1 1 0", rs.getString(1) + " " + rs.getInt(2) + " " + rs.getInt(3) + " " + rs.getInt(4));
		rs = s.executeQuery("select eventforuser, usernotftype, active, objectid from osusersubscription where intobjectname = 'MXWEATHERALERT' and eventname = 'WXALERT'");
		assertTrue(rs.next());
		// The user subscription copies the owner and notification type from the asset subscription
		// and is active; a null objectid comes out as "null" through getString and string
		// concatenation.
		assertEquals("MAXADMIN EMAIL 1 null", rs.getString(1) + " " + rs.getString(2) + " " + rs.getInt(3) + " " + rs.getString(4));

		subs.getMbo(0).delete();
		subs.save();
		// The count spans every user subscription for WXALERT whatever its object, so it proves
		// that the delete and save left none behind.
		rs = s.executeQuery("select count(*) from osusersubscription where eventname = 'WXALERT'");
		rs.next();
		assertEquals(0, rs.getInt(1));
	}
}
