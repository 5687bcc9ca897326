/*
 * Adds records through the started server's business-object sets. It asserts the defaults set on
 * add, the errors that parse, setUsage and saveInteractionGroupApp raise when data is missing, and
 * what a save writes to the table. One server is started for the class and shared by both tests,
 * so rows from one test stay visible to the other.
 */
package com.ibm.tivoli.maximo.oslc.consumer.app.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Interaction records (OSLCINTERACTION -> OslcInteraction) and a group's applications (OSLCINTGRPAPPS ->
 * OslcInteractionGroupApps) added, checked and saved through the business-object sets of the started server.
 */
public class OslcInteractionTest {
	/**
	 * Set once in start, used by every test and stopped once after all of them.
	 */
	private static MXServer server;
	private static UserInfo ui;

	@BeforeClass
	public static void start() throws Exception {
		server = FreshServer.start();
		ui = server.getSystemUserInfo();
	}

	@AfterClass
	public static void stop() {
		FreshServer.stop();
	}

	@Test
	public void newInteractionIsStampedCheckedAndSaved() throws Exception {
		MboSetRemote set = server.getMboSet("OSLCINTERACTION", ui);
		// A new interaction starts with genapp and genbutton true and changeby set to the current
		// user.
		OslcInteraction in = (OslcInteraction) set.add();
		assertTrue(in.getBoolean("genapp"));
		assertTrue(in.getBoolean("genbutton"));
		assertEquals(ui.getUserName(), in.getString("changeby"));
		in.setValue("interactionname", "WOCHANGE");
		in.setValue("interactiontype", "CREATIONDIALOG");
		in.setValue("providername", "CHANGEPROV");
		// Without a resource type, parse fails with missingrequired.
		try {
			in.parse(null);
			fail("parsed without a resource type");
		} catch (MXException e) {
			assertEquals("missingrequired", e.getErrorKey());
		}
		in.setValue("resourcetype", "CHANGEREQUEST");
		// With the resource type set but its document not yet read, setUsage fails with
		// docfetcherror. The record can still be saved afterwards.
		try {
			in.setUsage();
			fail("usage set before the resource type was read");
		} catch (MXException e) {
			assertEquals("docfetcherror", e.getErrorKey());
		}
		set.save();

		DBManager db = server.getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement();
				ResultSet rs = s.executeQuery("select interactiontype, genapp, changeby from oslcinteraction where interactionname = 'WOCHANGE'")) {
			assertTrue(rs.next());
			assertEquals("CREATIONDIALOG", rs.getString(1));
			// The true genapp flag is stored as 1.
			assertEquals(1, rs.getInt(2));
			assertEquals(ui.getUserName(), rs.getString(3));
		}
	}

	@Test
	public void groupApplicationTakesTheGroupAndNeedsItsApplication() throws Exception {
		MboSetRemote groups = server.getMboSet("OSLCINTGROUP", ui);
		MboRemote group = groups.add();
		group.setValue("intgroupname", "CHANGES");
		group.setValue("objectname", "WORKORDER");
		// Adding through the group's OSLCINTGRPAPPS set copies the group name into the new row.
		OslcInteractionGroupApps app = (OslcInteractionGroupApps) group.getMboSet("OSLCINTGRPAPPS").add();
		assertEquals("CHANGES", app.getString("intgroupname"));
		try {
			// A group application without an application fails with missingrequired.
			app.saveInteractionGroupApp(null);
			fail("saved without an application");
		} catch (MXException e) {
			assertEquals("missingrequired", e.getErrorKey());
		}
	}
}
