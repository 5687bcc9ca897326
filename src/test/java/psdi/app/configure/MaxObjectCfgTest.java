/*
 * Drives new object configuration records through their setup calls and then reads the stored rows
 * with SQL. The first test adds a record, sets objectname with flag 11, calls setupTableOrView
 * after each change and loadCreateTable before saving. The second test writes a tax-code count
 * through a new record and reads maxvars back.
 */
package psdi.app.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/** Object configuration records (maxobject MAXOBJECTCFG, set MaxObjectCfgSet, service CONFIGURE): a new user-defined
 * table takes its defaults, is found imported when its name is an existing table, has its key column and trigger
 * root cut to the longest database name, and is saved with its table and key attribute records. */
public class MaxObjectCfgTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	/**
	 * Starts a fresh server; the tests then reach it through MXServer.getMXServer().
	 */
	static void start() throws Exception {
		FreshServer.start();
	}

	@Test
	public void addsATableObjectWithItsKeyColumnAndTriggerRoot() throws Exception {
		start();
		MXServer server = MXServer.getMXServer();
		String name = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234"; // 30 characters, the longest name
		MboSetRemote cfgs = server.getMboSet("MAXOBJECTCFG", server.getSystemUserInfo());
		// Restricts the set to the two names this test adds.
		cfgs.setWhere("objectname in ('" + name + "', 'NOENTITY')");
		MaxObjectCfg cfg = (MaxObjectCfg) cfgs.add();
		// A new record is marked changed "I" and view-changed "ADD", with the custom set class as
		// its default class name.
		assertEquals("I", cfg.getString("changed"));
		assertEquals("ADD", cfg.getString("viewchanged"));
		assertEquals("psdi.mbo.custapp.CustomMboSet", cfg.getString("classname"));

		// setupTableOrView reruns the table check after each name change; MAXOBJECT is an existing
		// table, so the record is flagged as imported.
		cfg.setValue("objectname", "MAXOBJECT", 11L); // a table the database has
		cfg.setupTableOrView("objectname");
		assertTrue(cfg.getBoolean("imported"));

		// A name that no table has clears the imported flag and becomes the entity name.
		cfg.setValue("objectname", name, 11L);
		cfg.setupTableOrView("objectname");
		assertFalse(cfg.getBoolean("imported"));
		assertEquals(name, cfg.getString("entityname"));
		// The 30-character name is cut to its first 28 characters for trigroot. The key column
		// adds "ID", giving 28 + 2 = 30 characters, which is still within the limit.
		cfg.loadCreateTable();
		assertEquals(name.substring(0, 28), cfg.getString("trigroot"));
		assertEquals(name.substring(0, 28) + "ID", cfg.getString("uniquecolumnname"));
		cfgs.save();

		DBManager db = server.getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			// The stored row keeps changed "I" and has userdefined 1.
			ResultSet rs = s.executeQuery("select changed, userdefined, persistent from maxobjectcfg where objectname = '" + name + "'");
			assertTrue(rs.next());
			assertEquals("I", rs.getString(1));
			assertEquals(1, rs.getInt(2));
			rs = s.executeQuery("select trigroot, uniquecolumnname, addrowstamp from maxtablecfg where tablename = '" + name + "'");
			assertTrue(rs.next());
			assertEquals(name.substring(0, 28), rs.getString(1));
			assertEquals(1, rs.getInt(3));
			// The key column is stored as a BIGINT attribute under the uniquecolumnname.
			rs = s.executeQuery("select maxtype, required from maxattributecfg where objectname = '" + name + "' and columnname = '" + name.substring(0, 28) + "ID'");
			assertTrue(rs.next());
			assertEquals("BIGINT", rs.getString(1));
		}

		// a persistent object needs an entity (table) name
		MaxObjectCfg noEntity = (MaxObjectCfg) cfgs.add();
		// Unlike the first record, this one skips setupTableOrView, so no entity name is filled in
		// before the save.
		noEntity.setValue("objectname", "NOENTITY", 11L);
		try {
			cfgs.save();
			fail("saved without an entity name");
		} catch (MXApplicationException e) {
			assertEquals("NoEntity", e.getErrorKey());
		}
	}

	@Test
	public void setsTheNumberOfTaxCodes() throws Exception {
		start();
		MXServer server = MXServer.getMXServer();
		DBManager db = server.getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			// The stored count starts at 2.
			s.execute("insert into maxvars (maxvarsid, varname, varvalue) values (900, 'NUMBEROFTAXCODES', '2')");
		}
		MaxObjectCfg cfg = (MaxObjectCfg) server.getMboSet("MAXOBJECTCFG", server.getSystemUserInfo()).add();
		// The value 3 reaches maxvars without any save of the record.
		cfg.setCurrentNumberOfTaxes(3);
		try (Statement s = con.createStatement();
				ResultSet rs = s.executeQuery("select varvalue from maxvars where varname = 'NUMBEROFTAXCODES'")) {
			assertTrue(rs.next());
			assertEquals("3", rs.getString(1));
		}
	}
}
