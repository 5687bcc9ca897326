/*
 * Each test starts a fresh server and writes javascript scripts, and where needed launch points,
 * straight into the script tables over the system connection. It then reloads ScriptCache so the
 * engine sees them before the action that should fire them. The tests cover four cases. A PRESAVE
 * object script changes a record before it is written. A script's service.error stops a save so
 * nothing is written. An exit script found by its name edits an inbound MXASSET message. An
 * attribute validate launch point refuses a value and the old one stays. tearDown stops the server
 * after every test.
 */
package com.ibm.tivoli.maximo.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Test;

import psdi.iface.mic.MicService;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/** Automation scripts from the script tables, run by the script engine through their launch points and exits. */
public class ScriptTest {
	@After
	public void tearDown() {
		FreshServer.stop();
	}

	/**
	 * Inserts one autoscript row with the language fixed to javascript; name and source are bound
	 * parameters, so quotes in the source need no escaping.
	 */
	private static void script(Connection con, String name, String source) throws Exception {
		try (PreparedStatement ps = con.prepareStatement("insert into autoscript (autoscript, scriptlanguage, source) values (?, 'javascript', ?)")) {
			ps.setString(1, name);
			ps.setString(2, source);
			ps.executeUpdate();
		}
	}

	/**
	 * Inserts an OBJECT launch point that ties the script to an object and an event such as
	 * PRESAVE.
	 */
	private static void objectLaunchPoint(Connection con, String lp, String script, String object, String event) throws Exception {
		try (PreparedStatement ps = con.prepareStatement("insert into scriptlaunchpoint (launchpointname, autoscript, launchpointtype, objectname, event) values (?, ?, 'OBJECT', ?, ?)")) {
			ps.setString(1, lp);
			ps.setString(2, script);
			ps.setString(3, object);
			ps.setString(4, event);
			ps.executeUpdate();
		}
	}

	/**
	 * Adds one unsaved QUERYTEMPLATEATTR record and returns its set, so the caller's save is what
	 * fires the PRESAVE launch points.
	 */
	private static MboSetRemote addAttr(MXServer server, String title) throws Exception {
		MboSetRemote set = server.getMboSet("QUERYTEMPLATEATTR", server.getSystemUserInfo());
		MboRemote attr = set.add();
		attr.setValue("INTOBJECTNAME", "MXASSET");
		attr.setValue("TEMPLATENAME", "T1");
		attr.setValue("SELECTATTRNAME", "ASSETNUM");
		attr.setValue("TITLE", title);
		return set;
	}

	@Test
	public void presaveScriptChangesTheRecordBeforeItIsWritten() throws Exception {
		MXServer server = FreshServer.start();
		Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
		// The script reads mbo, scriptName, launchPoint and service; the title "Asset" becomes
		// "ASSET (QTATITLE/QTATITLE_SAVE)".
		script(con, "QTATITLE", "mbo.setValue('TITLE', mbo.getString('TITLE').toUpperCase() + ' (' + scriptName + '/' + launchPoint + ')'); service.log('title set');");
		objectLaunchPoint(con, "QTATITLE_SAVE", "QTATITLE", "QUERYTEMPLATEATTR", "PRESAVE");
		// The rows went in by plain SQL, so the cache is reloaded before the save that should run
		// them.
		ScriptCache.getInstance().reload();

		addAttr(server, "Asset").save();

		try (ResultSet rs = con.createStatement().executeQuery("select title from querytemplateattr")) {
			rs.next();
			assertEquals("ASSET (QTATITLE/QTATITLE_SAVE)", rs.getString(1));
		}
	}

	@Test
	public void errorRaisedByTheScriptStopsTheSave() throws Exception {
		MXServer server = FreshServer.start();
		Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
		// An empty title raises group 'script', key 'notitle', which reaches the caller as an
		// MXApplicationException.
		script(con, "QTACHECK", "if (mbo.getString('TITLE') == '') service.error('script', 'notitle');");
		objectLaunchPoint(con, "QTACHECK_SAVE", "QTACHECK", "QUERYTEMPLATEATTR", "PRESAVE");
		ScriptCache.getInstance().reload();
		try {
			addAttr(server, "").save();
			fail("the script must refuse the record");
		} catch (MXApplicationException e) {
			assertEquals("notitle", e.getErrorKey());
		}
		// A count of 0 shows the refused record was never written.
		try (ResultSet rs = con.createStatement().executeQuery("select count(*) from querytemplateattr")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	/** An inbound message of a structure passes its exit script (SYNC.MXASSET.EXTEXIT.IN) before it is loaded. */
	@Test
	public void inboundExitScriptTransformsTheMessage() throws Exception {
		MXServer server = FreshServer.start();
		Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
		// No launch point row is inserted; the script is tied to the structure by its name alone.
		// It appends extSystem and osName, so "Pump" becomes "Pump (null:MXASSET)", with extSystem
		// null here.
		script(con, "SYNC.MXASSET.EXTEXIT.IN", "var d = erData.getData().getRootElement().getChild('MXASSETSet').getChild('ASSET').getChild('DESCRIPTION');"
				+ " d.setText(d.getText() + ' (' + extSystem + ':' + osName + ')');");
		ScriptCache.getInstance().reload();

		String xml = "<SyncMXASSET><MXASSETSet><ASSET><ASSETNUM>EXIT-1</ASSETNUM><DESCRIPTION>Pump</DESCRIPTION></ASSET></MXASSETSet></SyncMXASSET>";
		((MicService) server.lookup("MIC")).processObjectStructureService(xml.getBytes("UTF-8"), "MXASSET", "Sync", server.getSystemUserInfo(), null);
		try (ResultSet rs = con.createStatement().executeQuery("select description from asset where assetnum = 'EXIT-1'")) {
			rs.next();
			assertEquals("Pump (null:MXASSET)", rs.getString(1));
		}
	}

	/** An attribute launch point (validate) goes on the record at its init: a value its script refuses is not kept. */
	@Test
	public void attributeLaunchPointRefusesAValue() throws Exception {
		MXServer server = FreshServer.start();
		Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
		script(con, "ASSETSTATUS", "if (mbo.getString('STATUS') == 'BROKEN') service.error('asset', 'badstatus');");
		// An ATTRIBUTE launch point on ASSET.STATUS for the VALIDATE event, run whenever that
		// field is set.
		con.createStatement().execute("insert into scriptlaunchpoint (launchpointname, autoscript, launchpointtype, objectname, attributename, event, attrlptype)"
				+ " values ('ASSETSTATUS', 'ASSETSTATUS', 'ATTRIBUTE', 'ASSET', 'STATUS', 'VALIDATE', 'MVA')");
		ScriptCache.getInstance().reload();

		MboRemote asset = server.getMboSet("ASSET", server.getSystemUserInfo()).add();
		// A first accepted value, so the refusal below can be checked against what the field
		// keeps.
		asset.setValue("STATUS", "OPERATING");
		try {
			asset.setValue("STATUS", "BROKEN");
			fail("the script must refuse the status");
		} catch (MXApplicationException e) {
			assertEquals("badstatus", e.getErrorKey());
		}
		// The refused BROKEN is not kept; the field still holds OPERATING.
		assertEquals("OPERATING", asset.getString("STATUS"));
	}
}
