/*
 * Runs the notification clean-up cron task that the server starts and checks which notification
 * rows and touch-log rows survive. Each test starts a fresh server, seeds rows through plain JDBC
 * on the system connection and calls cronActionMT directly. It then reads the tables back.
 * tearDown stops the server, so the next test starts empty.
 */
package com.ibm.tivoli.maximo.notification;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;

import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** The notification clean-up cron task that the server starts from the cron task tables (PURGETIME 30D). */
public class NotfCleanupCronTaskTest {
	@After
	public void tearDown() {
		FreshServer.stop();
	}

	/**
	 * Inserts one notification dated daysAgo days before now. When touchedBy is not null, it also
	 * inserts a touch-log row for MXNOTIFICATION whose id and objectid both equal the notification
	 * id.
	 */
	private static void notification(Connection con, long id, long daysAgo, String touchedBy) throws Exception {
		try (PreparedStatement ps = con.prepareStatement("insert into osusernotification (osusernotificationid, notificationtime, personid) values (?, ?, 'MAXADMIN')")) {
			ps.setLong(1, id);
			// The long literal keeps the product in long: 40 days is 3,456,000,000 ms, which is
			// past the int range.
			ps.setTimestamp(2, new Timestamp(System.currentTimeMillis() - daysAgo * 86400000L));
			ps.executeUpdate();
		}
		if (touchedBy != null) {
			try (PreparedStatement ps = con.prepareStatement("insert into osrecordtouchlog (osrecordtouchlogid, intobjectname, objectid, touchedby) values (?, 'MXNOTIFICATION', ?, ?)")) {
				ps.setLong(1, id);
				ps.setLong(2, id);
				ps.setString(3, touchedBy);
				ps.executeUpdate();
			}
		}
	}

	@Test
	public void deletesNotificationsOlderThanThePurgeTimeWithTheirTouchLog() throws Exception {
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		// Notification 1 is 40 days old, past the 30-day purge time; notification 2 is 5 days old
		// and inside it.
		notification(con, 1, 40, "MAXADMIN");
		notification(con, 2, 5, "MAXADMIN");
		// Reloads the record-touched cache after the touch-log rows were written to the table
		// directly.
		RecordTouchedCache.getInstance().reload();

		((NotfCleanupCronTask) server.getCronTask("NOTFCLEANUP", "CLEANUP")).cronActionMT(server.getSystemUserInfo());

		// Only notification 2 is left. The second next() must be false, which proves there is no
		// other row.
		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery("select osusernotificationid from osusernotification")) {
			rs.next();
			assertEquals(2L, rs.getLong(1));
			assertEquals(false, rs.next());
		}
		// Notification 1's touch-log row went with it, while notification 2's row stays.
		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery("select objectid from osrecordtouchlog")) {
			rs.next();
			assertEquals(2L, rs.getLong(1));
			assertEquals(false, rs.next());
		}
	}

	/** The cutoff is compared with the notification's time of day, not only its date. */
	@Test
	public void keepsANotificationOfTheCutoffDayThatIsNewerThanTheCutoff() throws Exception {
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		// Going 30 days back and then 10 minutes forward puts the row on the cutoff day but 10
		// minutes after a cutoff of exactly now minus 30 days. A date-only comparison would delete
		// it, so the row must survive.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -30);
		c.add(Calendar.MINUTE, 10);
		try (PreparedStatement ps = con.prepareStatement("insert into osusernotification (osusernotificationid, notificationtime, personid) values (3, ?, 'MAXADMIN')")) {
			ps.setTimestamp(1, new Timestamp(c.getTimeInMillis()));
			ps.executeUpdate();
		}

		((NotfCleanupCronTask) server.getCronTask("NOTFCLEANUP", "CLEANUP")).cronActionMT(server.getSystemUserInfo());

		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery("select count(*) from osusernotification")) {
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
	}
}
