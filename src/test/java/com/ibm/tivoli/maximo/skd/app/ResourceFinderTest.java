/*
 * Tests ResourceFinder on a server that is started fresh before each test and stopped after it.
 * start maps the reason code SICK to NON-WORK and OVERTIME to WORK, adds two crews, and gives each
 * crew one modified-availability record on the same day. One crew gets four overtime hours in the
 * evening and the other eight sick hours during the day. The first test asks whether each crew is
 * available at set times. The second gives labor records different start locations and checks the
 * travel times returned for a mocked work order.
 */
package com.ibm.tivoli.maximo.skd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.tivoli.maximo.srvad.app.common.AddressableMbo;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** A crew's availability by its calendar, from its modified-availability records of the day, and the travel times of a resource list (started server). */
public class ResourceFinderTest {
	private UserInfo ui;

	@Before
	public void start() throws Exception {
		FreshServer.start();
		ui = MXServer.getMXServer().getSystemUserInfo();
		// The connection for the system user's key is used for all the seeding inserts.
		java.sql.Connection con = MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey());
		try (Statement s = con.createStatement()) {
			s.execute("insert into synonymdomain (domainid, maxvalue, value) values ('RSNCODE', 'NON-WORK', 'SICK')");
			s.execute("insert into synonymdomain (domainid, maxvalue, value) values ('RSNCODE', 'WORK', 'OVERTIME')");
			s.execute("insert into amcrew (amcrewid, amcrew, orgid) values (1, 'NIGHT', 'EAGLENA')");
			s.execute("insert into amcrew (amcrewid, amcrew, orgid) values (2, 'PIPES', 'EAGLENA')");
		}
		// A PreparedStatement with setTimestamp stores real timestamps rather than leaving the
		// database to parse date strings.
		try (PreparedStatement ps = con.prepareStatement("insert into amcrewmodavail (amcrewmodavailid, amcrew, orgid, reasoncode, workdate, starttime, endtime, workhours) values (?, ?, 'EAGLENA', ?, ?, ?, ?, ?)")) {
			// Each row holds the id, crew, reason code, work date, start, end and work hours, in
			// the order of the placeholders.
			Object[][] rows = { { 1, "NIGHT", "OVERTIME", "2026-12-15 00:00:00", "2026-12-15 18:00:00", "2026-12-15 22:00:00", 4 },
					{ 2, "PIPES", "SICK", "2026-12-15 00:00:00", "2026-12-15 08:00:00", "2026-12-15 16:00:00", 8 } };
			for (Object[] r : rows) {
				ps.setObject(1, r[0]);
				ps.setObject(2, r[1]);
				ps.setObject(3, r[2]);
				ps.setTimestamp(4, Timestamp.valueOf((String) r[3]));
				ps.setTimestamp(5, Timestamp.valueOf((String) r[4]));
				ps.setTimestamp(6, Timestamp.valueOf((String) r[5]));
				ps.setObject(7, r[6]);
				ps.executeUpdate();
			}
		}
	}

	@After
	public void stop() {
		FreshServer.stop();
	}

	private MboRemote crew(String name) throws Exception {
		MboSetRemote set = MXServer.getMXServer().getMboSet("AMCREW", ui);
		// The name is pasted into the where clause, so it must not contain quotes. getMbo(0) is
		// the first match.
		set.setWhere("amcrew = '" + name + "'");
		return set.getMbo(0);
	}

	@Test
	public void crewIsAvailableInsideItsOvertimeAndNotWhenOffSick() throws Exception {
		ResourceFinder finder = new ResourceFinder(101, null);
		MboRemote night = crew("NIGHT");
		// 19:30 falls inside the 18:00-22:00 overtime, a WORK reason, so the crew counts as
		// available.
		assertTrue(finder.isAvailableByCalendar(ui, night, null, Timestamp.valueOf("2026-12-15 19:30:00"), null, false, 0));
		// 23:00 is after the overtime ends, so the same crew is not available.
		assertFalse(finder.isAvailableByCalendar(ui, night, null, Timestamp.valueOf("2026-12-15 23:00:00"), null, false, 0));
		// 10:00 lies within the sick record's 08:00-16:00, a NON-WORK reason, so this crew is not
		// available.
		assertFalse(finder.isAvailableByCalendar(ui, crew("PIPES"), null, Timestamp.valueOf("2026-12-15 10:00:00"), null, false, 0));
	}

	/** Two labors setting out from different depots each get the travel time from their own depot only. */
	@Test
	public void eachResourceKeepsItsOwnOriginAndTravelTime() throws Exception {
		try (Statement s = MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey()).createStatement()) {
			// The column is added only if it is absent, so the statement works whether or not the
			// schema already has it.
			s.execute("alter table locations add column if not exists saddresscode varchar(12)");
			s.execute("insert into locations (locationsid, location, siteid, orgid, saddresscode) values (901, 'DEPOTN', 'BEDFORD', 'EAGLENA', 'NORTH'), (902, 'DEPOTS', 'BEDFORD', 'EAGLENA', 'SOUTH')");
			s.execute("update labor set startlocation = 'DEPOTN', startlocsiteid = 'BEDFORD' where laborcode = 'WILSON'");
			s.execute("update labor set startlocation = 'DEPOTS', startlocsiteid = 'BEDFORD' where laborcode = 'SMITH'");
			// Travel times are keyed by organization and by from and to address codes: NORTH to
			// WOSITE takes 0.5 and SOUTH to WOSITE takes 0.75.
			s.execute("insert into skdorigindestmatrix (orgid, fromserviceaddress, toserviceaddress, traveltime) values ('EAGLENA', 'NORTH', 'WOSITE', 0.5), ('EAGLENA', 'SOUTH', 'WOSITE', 0.75)");
		}
		MboSetRemote labor = MXServer.getMXServer().getMboSet("LABOR", ui);
		labor.setWhere("laborcode in ('WILSON', 'SMITH')");
		List<MboRemote> resources = new ArrayList<MboRemote>();
		// Reads the set until getMbo returns null, which collects both labor records.
		for (int i = 0; labor.getMbo(i) != null; i++)
			resources.add(labor.getMbo(i));
		// The mocked work order answers only workorderid, orgid and a service address whose
		// saddresscode is WOSITE. Every other call gets Mockito's default value.
		MboRemote address = mock(MboRemote.class);
		when(address.getString("saddresscode")).thenReturn("WOSITE");
		AddressableMbo wo = mock(AddressableMbo.class);
		when(wo.getLong("workorderid")).thenReturn(5010L);
		when(wo.getString("orgid")).thenReturn("EAGLENA");
		when(wo.getServiceAddress()).thenReturn(address);

		// The result maps each labor code to a map from its origin address code to its travel
		// time.
		HashMap<String, HashMap<String, Double>> times = new ResourceFinder(101, null).getWOandTravelTimeForResoureList(resources, "CRAFT", wo, null, false);

		// Each map must hold exactly one entry, for its own depot. An extra entry from the other
		// depot would fail the equality.
		assertEquals(Collections.singletonMap("NORTH", 0.5), times.get("WILSON"));
		assertEquals(Collections.singletonMap("SOUTH", 0.75), times.get("SMITH"));
	}
}
