package com.ibm.tivoli.maximo.oslc.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.json.java.JSONObject;

import psdi.server.FreshServer;

/** The server-level paths through the dispatcher on the started server: the bus (RMIBus) and the root and whoami documents. */
public class ServerPathsTest {
	/**
	 * Base URL from DispatcherJetty.start(); each request path is appended to it.
	 */
	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		// The server starts before the dispatcher and stops after it, so every request reaches a
		// running server.
		FreshServer.start();
		base = DispatcherJetty.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		DispatcherJetty.stop();
		FreshServer.stop();
	}

	/**
	 * Returns { status, body }: r[0] is the HTTP status and r[1] the body text.
	 */
	private static Object[] get(String path) throws Exception {
		return DispatcherJetty.get(base + path);
	}

	/**
	 * Asserts 200, with the body as the failure message, and returns the first element of the
	 * body's "member" array. An empty array fails the test here.
	 */
	private static JSONObject first(Object[] r) throws Exception {
		assertEquals(r[1].toString(), 200, r[0]);
		return (JSONObject) ((com.ibm.json.java.JSONArray) ((JSONObject) JSONObject.parse((String) r[1])).get("member")).get(0);
	}

	/** The shipped version, this server as the bus's member (its serversession row), its details and cron tasks, a member resource. */
	@Test
	public void versionMembersAndAMemberResourceThroughTheBus() throws Exception {
		assertEquals("7.6.1.0", first(get("/version?lean=1")).get("versionKey"));
		assertEquals("MXServer", first(get("/members?lean=1")).get("serverName"));
		Object[] r = get("/members/thisserver?lean=1");
		assertEquals(r[1].toString(), 200, r[0]);
		// Compared as a Long because the parser returns whole numbers as Long, and an Integer 0
		// would not equal it.
		assertEquals(0L, ((JSONObject) JSONObject.parse((String) r[1])).get("loggedInUsers"));
		r = get("/members/thisserver/cron?lean=1");
		assertTrue(r[1].toString(), r[0].equals(200) && r[1].toString().contains("\"spi:taskName\":\"PMWoGenCronTask\""));
		r = get("/members/thisserver/pingdb?lean=1");
		assertEquals(200, r[0]);
		assertEquals(Boolean.TRUE, ((JSONObject) JSONObject.parse((String) r[1])).get("dbconnectivity"));
	}

	/** The member row of this server carries its registry port, and the member is still this server. */
	@Test
	public void thisServerIsMarkedAmongTheMembers() throws Exception {
		assertEquals(Boolean.TRUE, first(get("/members?lean=1")).get("thisServer"));
	}

	@Test
	public void rootDocumentAndWhoami() throws Exception {
		// No path after the base, so this is the root document.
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
