/*
 * Exercises the crew availability-day object against a server started per test, with crew and
 * modified-availability rows inserted by plain JDBC. setupFields loads a crew's stored
 * modification for a day into the fields. modifiedAvailability tells whether the fields now differ
 * from what was loaded or last saved, and saveModifiedAvailability checks the values and then
 * updates the stored row or adds a new one. The tests also cover canDelete on a day without a
 * stored row, and appValidate on a day that was never set up.
 */
package com.ibm.tivoli.maximo.amcrew.app.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/** A crew's availability day (shipped object AMCREWAVAIL, set AMCrewAvailSet): read from its modified availability, checked,
 * and saved back or added. */
public class AMCrewAvailTest {

	@After
	public void stop() {
		// Both tests insert crew id 1, so each relies on the server and database being stopped
		// after the previous test.
		FreshServer.stop();
	}

	private static Connection con() throws Exception {
		DBManager db = MXServer.getMXServer().getDBManager();
		// Statements run on the server's own system connection, so rows inserted here are visible
		// to the objects read afterwards.
		return db.getConnection(db.getSystemConnectionKey());
	}

	private static String query(String sql) throws Exception {
		try (Statement s = con().createStatement(); ResultSet rs = s.executeQuery(sql)) {
			// Returns the first column of the first row, or null when the query finds nothing.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void availabilityIsReadCheckedAndSaved() throws Exception {
		MXServer server = FreshServer.start();
		try (Statement s = con().createStatement()) {
			s.execute("insert into amcrew (amcrewid, amcrew, orgid) values (1, 'C1', 'O1')");
			s.execute("insert into amcrewmodavail (amcrewmodavailid, amcrew, orgid, workdate, starttime, endtime, workhours, reasoncode)"
					+ " values (1, 'C1', 'O1', timestamp '2026-12-14 00:00:00', timestamp '2026-12-14 08:00:00', timestamp '2026-12-14 16:00:00', 8, 'TRAINING')");
		}
		psdi.mbo.MboSetRemote crews = server.getMboSet("AMCREW", server.getSystemUserInfo());
		crews.setWhere("amcrew = 'C1'"); // skd-seed ships crew PUMPCREW too
		MboRemote crew = crews.moveFirst();
		AMCrewAvail day = (AMCrewAvail) crew.getMboSet("$AVAIL", "AMCREWAVAIL", null).add();
		assertEquals("C1", day.getString("AMCREW"));
		// Calendar months are zero-based, so month 11 with day 14 is the same day as the seeded
		// workdate, and the stored TRAINING row is loaded.
		day.setupFields(new GregorianCalendar(2026, 11, 14), crew);
		assertEquals("TRAINING", day.getString("REASONCODE"));
		assertEquals(8, day.getLong("WORKHOURS"));
		// Right after loading, no field differs from the stored values.
		assertFalse(day.modifiedAvailability());

		// 9 hours is expected to be refused with WorkHoursTooLong, while 7.5 is later accepted and
		// saved.
		day.setValue("WORKHOURS", "9");
		assertTrue(day.modifiedAvailability());
		try {
			day.saveModifiedAvailability();
			fail();
		} catch (MXApplicationException expected) {
			assertEquals("WorkHoursTooLong", expected.getErrorKey());
		}
		day.setValue("WORKHOURS", "7.5");
		day.saveModifiedAvailability();
		// The column is read as a string and parsed, so a fractional 7.5 compares without
		// depending on the column's formatting.
		assertEquals(7.5, Double.parseDouble(query("select workhours from amcrewmodavail where amcrewmodavailid = 1")), 0);
		// After a save, the saved values become the new baseline, so a further change to 7.25
		// counts as modified again.
		day.setValue("WORKHOURS", "7.25");
		assertTrue(day.modifiedAvailability());

		// A second set name gives an independent row for the following day.
		AMCrewAvail night = (AMCrewAvail) crew.getMboSet("$AVAIL2", "AMCREWAVAIL", null).add();
		night.setupFields(new GregorianCalendar(2026, 11, 15), crew);
		// No modification is stored for this day, so setupFields leaves the start time empty.
		assertTrue(night.isNull("STARTTIME"));
		try {
			// Deleting needs a stored modification, and this day has none.
			night.canDelete();
			fail();
		} catch (MXApplicationException expected) {
			assertEquals("NoCrewModAvailExists", expected.getErrorKey());
		}
		// The shift crosses midnight, with the end time falling on the next day.
		night.setValue("STARTTIME", java.sql.Timestamp.valueOf("2026-12-15 22:00:00"));
		night.setValue("ENDTIME", java.sql.Timestamp.valueOf("2026-12-16 06:00:00"));
		night.setValue("WORKHOURS", "8");
		night.setValue("REASONCODE", "NIGHT");
		night.saveModifiedAvailability();
		// The value is cast to int so the result compares as the plain string "8".
		assertEquals("8", query("select cast(workhours as int) from amcrewmodavail where reasoncode = 'NIGHT'"));
	}

	@Test
	public void incompleteDayIsRefused() throws Exception {
		MXServer server = FreshServer.start();
		try (Statement s = con().createStatement()) {
			s.execute("insert into amcrew (amcrewid, amcrew, orgid) values (1, 'C1', 'O1')");
		}
		psdi.mbo.MboSetRemote crews = server.getMboSet("AMCREW", server.getSystemUserInfo());
		crews.setWhere("amcrew = 'C1'"); // skd-seed ships crew PUMPCREW too
		MboRemote crew = crews.moveFirst();
		AMCrewAvail day = (AMCrewAvail) crew.getMboSet("$AVAIL", "AMCREWAVAIL", null).add();
		// Only work hours are set, on a day that setupFields never filled, and validation is
		// expected to refuse it with FieldsRequiredForModify.
		day.setValue("WORKHOURS", "4");
		try {
			day.appValidate();
			fail();
		} catch (MXApplicationException expected) {
			assertEquals("FieldsRequiredForModify", expected.getErrorKey());
		}
	}
}
