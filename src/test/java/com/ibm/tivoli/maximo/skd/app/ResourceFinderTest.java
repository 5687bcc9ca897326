package com.ibm.tivoli.maximo.skd.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** A crew's availability by its calendar, from its modified-availability records of the day (started server). */
public class ResourceFinderTest {
	private UserInfo ui;

	@Before
	public void start() throws Exception {
		FreshServer.start();
		ui = MXServer.getMXServer().getSystemUserInfo();
		java.sql.Connection con = MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey());
		try (Statement s = con.createStatement()) {
			// The reason codes map to their internal values: SICK is NON-WORK time and OVERTIME is
			// WORK time, which decides availability.
			s.execute("insert into synonymdomain (domainid, maxvalue, value) values ('RSNCODE', 'NON-WORK', 'SICK')");
			s.execute("insert into synonymdomain (domainid, maxvalue, value) values ('RSNCODE', 'WORK', 'OVERTIME')");
			s.execute("insert into amcrew (amcrewid, amcrew, orgid) values (1, 'NIGHT', 'EAGLENA')");
			s.execute("insert into amcrew (amcrewid, amcrew, orgid) values (2, 'PIPES', 'EAGLENA')");
		}
		// One prepared statement inserts both rows; the fixed orgid matches the crews above.
		try (PreparedStatement ps = con.prepareStatement("insert into amcrewmodavail (amcrewmodavailid, amcrew, orgid, reasoncode, workdate, starttime, endtime, workhours) values (?, ?, 'EAGLENA', ?, ?, ?, ?, ?)")) {
			Object[][] rows = { { 1, "NIGHT", "OVERTIME", "2026-12-15 00:00:00", "2026-12-15 18:00:00", "2026-12-15 22:00:00", 4 },
					{ 2, "PIPES", "SICK", "2026-12-15 00:00:00", "2026-12-15 08:00:00", "2026-12-15 16:00:00", 8 } };
			for (Object[] r : rows) {
				ps.setObject(1, r[0]);
				ps.setObject(2, r[1]);
				ps.setObject(3, r[2]);
				// The work date is the day at midnight; start and end are the period's clock
				// times.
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
		set.setWhere("amcrew = '" + name + "'");
		return set.getMbo(0);
	}

	@Test
	public void crewIsAvailableInsideItsOvertimeAndNotWhenOffSick() throws Exception {
		// The crew mbo passed in decides which modified-availability rows apply.
		ResourceFinder finder = new ResourceFinder(101, null);
		MboRemote night = crew("NIGHT");
		// 19:30 lies inside NIGHT's overtime of 18:00-22:00, 23:00 is after it, and 10:00 is
		// inside PIPES' sick period of 08:00-16:00.
		assertTrue(finder.isAvailableByCalendar(ui, night, null, Timestamp.valueOf("2026-12-15 19:30:00"), null, false, 0));
		assertFalse(finder.isAvailableByCalendar(ui, night, null, Timestamp.valueOf("2026-12-15 23:00:00"), null, false, 0));
		assertFalse(finder.isAvailableByCalendar(ui, crew("PIPES"), null, Timestamp.valueOf("2026-12-15 10:00:00"), null, false, 0));
	}
}
