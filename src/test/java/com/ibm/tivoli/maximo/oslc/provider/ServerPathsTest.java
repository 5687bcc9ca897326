package com.ibm.tivoli.maximo.oslc.provider;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.json.java.JSONObject;

import psdi.server.FreshServer;

/** The server-level paths through the dispatcher on the started server: the bus (RMIBus) and the root and whoami documents. */
public class ServerPathsTest {
	private static Server jetty;
	private static String base;
	private static final String AUTH = Base64.getEncoder().encodeToString("maxadmin:maxadmin".getBytes(StandardCharsets.UTF_8));

	@BeforeClass
	public static void startServer() throws Exception {
		FreshServer.start("mxe.server.version=7.6.1");
		jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		jetty.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/maximo");
		context.addServlet(OslcRequestDispatcher.class, "/oslc/*");
		jetty.setHandler(context);
		jetty.start();
		base = "http://127.0.0.1:" + connector.getLocalPort() + "/maximo/oslc";
	}

	@AfterClass
	public static void stopServer() throws Exception {
		if (jetty != null) {
			jetty.stop();
		}
		FreshServer.stop();
	}

	private static Object[] get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestProperty("maxauth", AUTH);
		int status = c.getResponseCode();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			in.transferTo(buf);
		}
		return new Object[] { status, buf.toString("UTF-8") };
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
