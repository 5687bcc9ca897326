/*
 * Seeds two CSRF tokens with different last-access times, runs the clean-up task under a two-hour
 * expiry and checks that only the recent token remains.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.After;
import org.junit.Test;

import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** The CSRF token clean-up cron task that the server starts from the cron task tables. */
public class ApiCSRFTokenCleanupTaskTest {
	@After
	public void tearDown() {
		FreshServer.stop();
	}

	/**
	 * Dates the token hoursAgo hours plus one minute back, so no token sits exactly on the expiry
	 * boundary. An argument of 3 gives 3h01m and 1 gives 1h01m.
	 */
	private static void token(Connection con, String id, long hoursAgo) throws Exception {
		try (PreparedStatement ps = con.prepareStatement("insert into apicsrftoken (csrftoken, userid, lastaccess) values (?, 'MAXADMIN', ?)")) {
			ps.setString(1, id);
			ps.setTimestamp(2, new Timestamp(System.currentTimeMillis() - hoursAgo * 3600000L - 60000L));
			ps.executeUpdate();
		}
	}

	@Test
	public void deletesTokensNotUsedWithinTheExpiryHours() throws Exception {
		// mxe.apicsrftoken.expiry=2 sets the expiry for this server only.
		MXServer server = FreshServer.start("mxe.apicsrftoken.expiry=2");
		DBManager db = server.getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		token(con, "OLD", 3);
		token(con, "RECENT", 1);

		// The task is built directly rather than taken from the server's cron tasks.
		new ApiCSRFTokenCleanupTask().cronActionMT(server.getSystemUserInfo());

		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery("select csrftoken from apicsrftoken")) {
			rs.next();
			assertEquals("RECENT", rs.getString(1));
			// OLD, at 3h01m, is past the 2 hours and deleted; RECENT, at 1h01m, stays.
			assertEquals(false, rs.next());
		}
	}
}
