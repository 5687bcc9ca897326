/*
 * Upgrade scripts run against the shipped database over a connection with autocommit off. Three
 * tests construct a script with that connection, an empty map and a PrintStream into an in-memory
 * log. One test starts a script's main in a separate java process inside a directory tree shaped
 * like an install. Checks read rows through the same connection and search the log text.
 */
package psdi.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.scheduler.en.V7600_39;
import psdi.scheduler.en.V7630_08;
import psdi.script.en.V7110_789;
import psdi.server.FreshServer;

/** The rules the versioned upgrade scripts rest on: work in the constructor, master script, menu positions. */
public class AutoUpgradeTemplateTest {
	private Connection con;
	/**
	 * Scripts print into this buffer through out; the tests search it with log.toString().
	 */
	private ByteArrayOutputStream log = new ByteArrayOutputStream();
	private PrintStream out = new PrintStream(log, true);

	@Before
	public void setUp() throws Exception {
		FreshServer.start();
		Properties p = FreshServer.shippedProperties();
		con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
		// With autocommit off, value() on this connection sees the scripts' uncommitted work. Rows
		// a child process must read are committed explicitly.
		con.setAutoCommit(false);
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
	public void aMenuEntryTakesTheNextFreePositionOnceAndTheMissingMasterScriptIsReported() throws Exception {
		// The second construction must find the entry already present. It must leave exactly one
		// CGRPASSIGN row, at position 10045, and the log must report that the master script is
		// missing.
		new V7630_08(con, new HashMap(), out);
		new V7630_08(con, new HashMap(), out);
		assertEquals("1", value("select count(*) from maxmenu where keyvalue = 'CGRPASSIGN'"));
		assertEquals("10045", value("select position from maxmenu where keyvalue = 'CGRPASSIGN'"));
		assertEquals("Crew Group Assignment", value("select headerdescription from maxmenu where keyvalue = 'CGRPASSIGN'"));
		assertTrue(log.toString(), log.toString().contains("Master script V7630_08 not found"));
	}

	@Test
	public void aScriptRunByItsMainKeepsItsWork() throws Exception {
		con.createStatement().executeUpdate("insert into maxgroup (groupname) values ('REPORTS')");
		con.createStatement().executeUpdate("insert into applicationauth (groupname, app, optionname) values ('REPORTS', 'REPORT', 'READ')");
		con.commit();
		// the mains read ../../applications/maximo/properties/maximo.properties from tools/maximo of an install
		File install = new File("target/install-test").getAbsoluteFile(), tools = new File(install, "tools/maximo"), props = new File(install, "applications/maximo/properties");
		tools.mkdirs();
		props.mkdirs();
		Properties p = FreshServer.toolProperties();
		try (FileOutputStream o = new FileOutputStream(new File(props, "maximo.properties"))) {
			p.store(o, null);
		}
		// The child inherits the console and the test's class path and runs in tools/maximo. Exit
		// 0 means success, after which REPORTS must hold the VIEWRPTPR option on REPORT exactly
		// once.
		Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				"psdi.script.en.V7114_22").directory(tools).inheritIO().start();
		assertEquals(0, child.waitFor());
		assertEquals("1", value("select count(*) from applicationauth where groupname = 'REPORTS' and app = 'REPORT' and optionname = 'VIEWRPTPR'"));
	}

	@Test
	public void aResourceWithoutParentGetsItsNewIdLikeItsReservations() throws Exception {
		// After construction, the parentless resource's reservation must name the resource's id. A
		// resource that has a parent must keep it.
		new V7600_39(con, new HashMap(), out);
		assertEquals("LABOR_WILSON", value("select skdresourceid from skdreservation where skdactivityid = 'WO1001'"));
		assertEquals("1", value("select count(*) from skdresource where id = 'LABOR_WILSON' and parentid is null"));
		assertEquals("1", value("select count(*) from skdresource where id = 'LABOR_SMITH' and parentid = 'CREW1'"));
	}

	@Test
	public void menuRowsSharingAKeyGetDistinctKeysFromTheirPositions() throws Exception {
		// The two DUP headers are at position 3 with subposition 10 and position 31 with
		// subposition 0. Writing each position's digits before its subposition's gives 310 for
		// both rows, yet the ASSET headers must end with two distinct keys.
		con.createStatement().executeUpdate("insert into maxmenu (menutype, moduleapp, position, subposition, elementtype, keyvalue) values ('APPMENU', 'ASSET', 3, 10, 'HEADER', 'DUP'), ('APPMENU', 'ASSET', 31, 0, 'HEADER', 'DUP')");
		new V7110_789(con, new HashMap(), out);
		assertEquals("2", value("select count(distinct keyvalue) from maxmenu where menutype = 'APPMENU' and moduleapp = 'ASSET' and elementtype = 'HEADER'"));
	}
}
