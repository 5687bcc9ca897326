package com.ibm.tivoli.maximo.oslc.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.json.java.JSONObject;

import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** GET /oslc/os/<structure> through the dispatcher on the started server. */
public class OSGETRouteHandlerTest {
	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			s.execute("insert into asset (assetid, assetnum, siteid, description, status) values (11, 'PUMP-1', 'BEDFORD', 'Pump', 'OPERATING')");
			s.execute("insert into asset (assetid, assetnum, siteid, description, status) values (12, 'PUMP-2', 'BEDFORD', 'Spare pump', 'BROKEN')");
			s.execute("update maxintobject set authapp = 'ASSET' where intobjectname = 'MXASSET'");
		}
		base = DispatcherJetty.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		DispatcherJetty.stop();
		FreshServer.stop();
	}

	private static Object[] get(String path) throws Exception {
		return DispatcherJetty.get(base + path);
	}

	private static String reason(Object[] r) throws Exception {
		return (String) ((JSONObject) ((JSONObject) JSONObject.parse((String) r[1])).get("Error")).get("reasonCode");
	}

	@Test
	public void structureRowsStopAtTheLicenceCheck() throws Exception {
		Object[] r = get("/os/mxasset?lean=1&oslc.select=assetnum,description&oslc.where=status=\"OPERATING\"");
		assertEquals(r[1].toString(), 400, r[0]);
		assertEquals("oslc#notlicense", reason(r));
	}

	@Test
	public void bookmarksOfTheCallerStopAtTheLicenceCheck() throws Exception {
		Object[] r = get("/bookmarks/mxasset?lean=1");
		assertEquals(r[1].toString(), 200, r[0]);
		assertEquals("{\"member\":[]}", r[1]);
		DBManager db = MXServer.getMXServer().getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			s.execute("insert into bookmark (bookmarkid, app, keyvalue, userid) values (1, 'ASSET', '11', 'MAXADMIN')");
		}
		r = get("/bookmarks/mxasset?lean=1");
		assertEquals(r[1].toString(), 400, r[0]);
		assertEquals("oslc#notlicense", reason(r));
	}

	@Test
	public void unknownStructureOrBadQueryIsAnError() throws Exception {
		assertEquals("system#unknownobject", reason(get("/os/nosuchos?lean=1")));
		assertEquals("oslc#missingosnameinuri", reason(get("/os?lean=1")));
		assertEquals("oslc#queryparseerror", reason(get("/os/mxasset?lean=1&oslc.where=status")));
	}

	@Test
	public void csvAndXmlFormatsAnswerTheSelectedRows() throws Exception {
		Object[] r = get("/os/mxasset?lean=1&_format=csv&oslc.select=assetnum,description&oslc.where=status=\"OPERATING\"");
		assertEquals(r[1].toString(), 200, r[0]);
		assertEquals("ASSETNUM,DESCRIPTION", r[1].toString().split("\\r?\\n")[0]);
		assertTrue(r[1].toString(), r[1].toString().contains("PUMP-1,Pump"));
		assertFalse(r[1].toString().contains("PUMP-2"));
		r = get("/os/mxasset?lean=1&_format=xml&oslc.select=assetnum&oslc.where=status=\"OPERATING\"");
		assertEquals(200, r[0]);
		assertTrue(r[1].toString(), r[1].toString().contains("<MXASSETSet><ASSET><ASSETNUM>PUMP-1</ASSETNUM></ASSET></MXASSETSet>"));
	}
}
