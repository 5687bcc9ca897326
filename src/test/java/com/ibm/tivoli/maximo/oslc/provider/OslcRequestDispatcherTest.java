package com.ibm.tivoli.maximo.oslc.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.json.java.JSONObject;

import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** The REST dispatcher under /oslc/*, on the started server, reached over HTTP. */
public class OslcRequestDispatcherTest {
	private static String base;
	private static final String AUTH = DispatcherJetty.AUTH;

	@BeforeClass
	public static void startServer() throws Exception {
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			// The echo handler is routed from apiroute for POST only; the GET in
			// unknownRouteOrMethodAnswersNotFound relies on that.
			s.execute("insert into apiroute (route, httpmethod, classname, active) values ('echo', 'POST', '" + EchoRouteHandler.class.getName() + "', 1)");
		}
		// Reloaded so the route inserted after the start is found by the dispatcher.
		OslcRouteCache.getInstance().reload();
		base = DispatcherJetty.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		DispatcherJetty.stop();
		FreshServer.stop();
	}

	private static Object[] send(String method, String path, String auth, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestMethod(method);
		if (auth != null) {
			c.setRequestProperty("maxauth", auth);
		}
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = c.getResponseCode();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// HttpURLConnection throws from getInputStream on error statuses, so those bodies are read
		// from the error stream.
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			in.transferTo(buf);
		}
		// Answer: status, parsed JSON body and the Cache-Control header.
		return new Object[] { status, JSONObject.parse(buf.toString("UTF-8")), c.getHeaderField("Cache-Control") };
	}

	@Test
	public void routeFromTheTableReachesItsHandlerWithEverythingSet() throws Exception {
		Object[] r = send("POST", "/echo/a/b?lean=1", AUTH, "{\"x\":1}");
		assertEquals(200, r[0]);
		JSONObject jo = (JSONObject) r[1];
		assertEquals("echo", jo.get("route"));
		assertEquals("POST", jo.get("method"));
		assertEquals("MAXADMIN", jo.get("user"));
		assertEquals("[\"echo\",\"a\",\"b\"]", jo.get("path").toString());
		assertEquals("{\"x\":1}", jo.get("body"));
		assertEquals(Boolean.TRUE, jo.get("logged"));
		assertEquals("private, max-age=60", r[2]);
	}

	@Test
	public void requestWithoutOrWithWrongCredentialsIsRefused() throws Exception {
		// Without maxauth the lean error says notauthorized; a wrong password gives invaliduser.
		Object[] r = send("POST", "/echo?lean=1", null, "{}");
		assertEquals(401, r[0]);
		assertEquals("access#notauthorized", ((JSONObject) ((JSONObject) r[1]).get("Error")).get("reasonCode"));
		String wrong = Base64.getEncoder().encodeToString("maxadmin:nope".getBytes(StandardCharsets.UTF_8));
		r = send("POST", "/echo", wrong, "{}");
		assertEquals(401, r[0]);
		// Without lean=1 the error carries the oslc: and spi: prefixed names.
		assertEquals("access#invaliduser", ((JSONObject) ((JSONObject) r[1]).get("oslc:Error")).get("spi:reasonCode"));
	}

	@Test
	public void unknownRouteOrMethodAnswersNotFound() throws Exception {
		Object[] r = send("GET", "/nosuchroute?lean=1", AUTH, null);
		assertEquals(404, r[0]);
		assertEquals("oslc#noroute", ((JSONObject) ((JSONObject) r[1]).get("Error")).get("reasonCode"));
		// echo exists only for POST, so a GET of it is not found either.
		r = send("GET", "/echo?lean=1", AUTH, null);
		assertEquals(404, r[0]);
	}

	@Test
	public void routeCacheKeysByMethodAndRoute() throws Exception {
		OslcRouteCacheImpl cache = OslcRouteCache.getInstance();
		// The route cache is registered with the server under OSLCACT.
		assertTrue(MXServer.getMXServer().getFromMaximoCache("OSLCACT") == cache);
		RouteInfo messages = cache.getRouteInfo("messages", "GET");
		assertEquals("com.ibm.tivoli.maximo.oslc.provider.MaxMessagesRouteHandler", messages.getImplClass());
		assertEquals("cachemaxage", messages.getProps().get(0).getName());
		assertEquals("172800", messages.getProps().get(0).getValue());
		assertEquals(messages, cache.getRoute("messages"));
		assertNull(cache.getRouteInfo("messages", "POST"));
		// Route keys take the form method|route.
		assertTrue(cache.getRoutes().containsKey("POST|echo"));
	}

	@Test
	public void inactiveRouteIsNotCached() throws Exception {
		DBManager db = MXServer.getMXServer().getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			// active 0 keeps the row out of the cache, so the route is not served.
			s.execute("insert into apiroute (route, httpmethod, classname, active) values ('offecho', 'POST', '" + EchoRouteHandler.class.getName() + "', 0)");
		}
		OslcRouteCache.getInstance().reload();
		assertNull(OslcRouteCache.getInstance().getRouteInfo("offecho", "POST"));
		assertEquals(404, send("POST", "/offecho?lean=1", AUTH, "{}")[0]);
	}
}
