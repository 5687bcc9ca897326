/*
 * Runs the admin mode tool through its constructor against the shipped database, with the server's
 * caches setting left empty, and checks what it writes. A valid call stores the session limit as a
 * property value and sets reload entries on the admin user's session row. An invalid mode is
 * refused before anything is written to that row.
 */
package psdi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.server.FreshServer;

/** SetAdminMode -mON -n5 on the database of the shipped properties. */
public class SetAdminModeTest {
	private Connection con;

	@Before
	public void setUp() throws Exception {
		FreshServer.start("mxe.server.caches=");
		Properties p = FreshServer.shippedProperties();
		con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
	}

	@After
	public void tearDown() throws Exception {
		con.close();
		FreshServer.stop();
	}

	private String value(String sql) throws Exception {
		ResultSet rs = con.createStatement().executeQuery(sql);
		return rs.next() ? rs.getString(1) : null;
	}

	@Test
	public void setsTheSessionLimitAndTheModeForTheSystemSessions() throws Exception {
		new SetAdminMode("on", "5");
		assertEquals("5", value("select propvalue from maxpropvalue where propname = 'mxe.adminmode.numsessions'"));
		// The reload list names the changed property and the new mode, joined by a comma; the
		// other user's session keeps a null reloadcache.
		assertEquals("MAXPROP(mxe.adminmode.numsessions),ADMINMODE(ON)", value("select reloadcache from maxsession where userid = 'MAXADMIN'"));
		assertNull(value("select reloadcache from maxsession where userid = 'WILSON'"));
	}

	@Test
	public void refusesAModeOtherThanOnOrOff() throws Exception {
		try {
			new SetAdminMode("MAYBE", null);
			fail("mode MAYBE must be refused");
		} catch (Exception e) {
			assertEquals("Mode parameter not valid", e.getMessage());
		}
		// The refused mode leaves the admin session's reloadcache null, the same as before the
		// call.
		assertNull(value("select reloadcache from maxsession where userid = 'MAXADMIN'"));
	}
}
