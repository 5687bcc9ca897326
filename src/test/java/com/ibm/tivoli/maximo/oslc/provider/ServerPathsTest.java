package com.ibm.tivoli.maximo.oslc.provider;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.json.java.JSONObject;

import psdi.server.FreshServer;

/** The server-level paths through the dispatcher on the started server: the bus (RMIBus) and the root and whoami documents. */
public class ServerPathsTest {
	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		FreshServer.start("mxe.server.version=7.6.1");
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

	@Test
	public void versionMembersAndAMemberResourceThroughTheBus() throws Exception {
		Object[] r = get("/version?lean=1");
		assertEquals(200, r[0]);
		JSONObject version = (JSONObject) JSONObject.parse((String) r[1]);
		assertEquals("7.6.1", ((JSONObject) ((com.ibm.json.java.JSONArray) version.get("member")).get(0)).get("versionKey"));
		r = get("/members?lean=1");
		assertEquals(r[1].toString(), 200, r[0]);
		r = get("/members/thisserver/pingdb?lean=1");
		assertEquals(200, r[0]);
		assertEquals(Boolean.TRUE, ((JSONObject) JSONObject.parse((String) r[1])).get("dbconnectivity"));
	}

	@Test
	public void rootDocumentAndWhoami() throws Exception {
		Object[] r = get("?lean=1");
		assertEquals(r[1].toString(), 200, r[0]);
		JSONObject root = (JSONObject) JSONObject.parse((String) r[1]);
		assertEquals(Boolean.FALSE, root.get("isPermanentLicense"));
		assertEquals(0L, root.get("evalDaysLeft"));
		r = get("/whoami?lean=1");
		assertEquals(r[1].toString(), 200, r[0]);
		assertEquals("MAXADMIN", ((JSONObject) JSONObject.parse((String) r[1])).get("userName"));
	}
}
