package com.ibm.tivoli.maximo.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

import psdi.iface.mic.StructureData;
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

	private static void script(Connection con, String name, String source) throws Exception {
		try (PreparedStatement ps = con.prepareStatement("insert into autoscript (autoscript, scriptlanguage, source) values (?, 'javascript', ?)")) {
			ps.setString(1, name);
			ps.setString(2, source);
			ps.executeUpdate();
		}
	}

	private static void objectLaunchPoint(Connection con, String lp, String script, String object, String event) throws Exception {
		try (PreparedStatement ps = con.prepareStatement("insert into scriptlaunchpoint (launchpointname, autoscript, launchpointtype, objectname, event) values (?, ?, 'OBJECT', ?, ?)")) {
			ps.setString(1, lp);
			ps.setString(2, script);
			ps.setString(3, object);
			ps.setString(4, event);
			ps.executeUpdate();
		}
	}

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
		script(con, "QTATITLE", "mbo.setValue('TITLE', mbo.getString('TITLE').toUpperCase() + ' (' + scriptName + '/' + launchPoint + ')'); service.log('title set');");
		objectLaunchPoint(con, "QTATITLE_SAVE", "QTATITLE", "QUERYTEMPLATEATTR", "PRESAVE");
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
		script(con, "QTACHECK", "if (mbo.getString('TITLE') == '') service.error('script', 'notitle');");
		objectLaunchPoint(con, "QTACHECK_SAVE", "QTACHECK", "QUERYTEMPLATEATTR", "PRESAVE");
		ScriptCache.getInstance().reload();
		try {
			addAttr(server, "").save();
			fail("the script must refuse the record");
		} catch (MXApplicationException e) {
			assertEquals("notitle", e.getErrorKey());
		}
		try (ResultSet rs = con.createStatement().executeQuery("select count(*) from querytemplateattr")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	@Test
	public void inboundExitScriptTransformsTheMessage() throws Exception {
		MXServer server = FreshServer.start();
		Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
		script(con, "SYNC.MXASSET.EXTEXIT.IN", "erData.getData().getRootElement().setAttribute('checkedby', extSystem + ':' + osName);");
		ScriptCache.getInstance().reload();

		ScriptExternalExit exit = new ScriptExternalExit();
		exit.setExitContext("ENTERPRISE", "mxasset", "sync", "EXTSYS1", "MXASSET", server.getSystemUserInfo(), con);
		StructureData in = new StructureData(new Document(new Element("SyncMXASSET")));
		StructureData out = exit.setDataIn(in);
		assertEquals("EXTSYS1:MXASSET", out.getData().getRootElement().getAttributeValue("checkedby"));

		StructureData passed = new StructureData(new Document(new Element("PublishMXASSET")));
		assertEquals(passed, exit.setDataOut(passed));
	}
}
