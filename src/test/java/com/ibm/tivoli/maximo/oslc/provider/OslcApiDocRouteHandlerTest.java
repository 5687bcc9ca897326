package com.ibm.tivoli.maximo.oslc.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

/**
 * GET /oslc/apidoc[/yaml|/oas3] (OslcYamlGenerator, OslcOASGenerator) through the dispatcher on the started server.
 */
public class OslcApiDocRouteHandlerTest {
	private static Server jetty;
	private static String base;
	private static final String AUTH = Base64.getEncoder().encodeToString("maxadmin:maxadmin".getBytes(StandardCharsets.UTF_8));

	@BeforeClass
	public static void startServer() throws Exception {
		FreshServer.start();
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
	public void apiDocumentOfTheStructures() throws Exception {
		Object[] r = get("/apidoc?tags=finance");
		assertEquals((String) r[1], 200, r[0]);
		JSONObject doc = (JSONObject) JSONObject.parse((String) r[1]);
		assertEquals("'2.0'", doc.get("swagger"));
		assertTrue(((String) doc.get("host")).startsWith("localhost:"));
		JSONObject responses = (JSONObject) doc.get("responses");
		assertNotNull(responses.get("404"));
		assertTrue(responses.get("400").toString().contains("#/definitions/Error"));

		Object[] y = get("/apidoc/yaml?tags=finance");
		assertEquals(200, y[0]);
		assertTrue((String) y[1], ((String) y[1]).contains("swagger: '2.0'"));
		assertTrue(((String) y[1]).contains("\n  '404':") || ((String) y[1]).contains("\n  404:"));
	}

	/** Job 7: the OpenAPI 3 document (OslcOASGenerator) of every structure and the system routes, from the parameter document shipped beside it. */
	@Test
	public void openApi3Document() throws Exception {
		Object[] r = get("/apidoc/oas3");
		assertEquals((String) r[1], 200, r[0]);
		JSONObject doc = (JSONObject) JSONObject.parse((String) r[1]);
		assertEquals("3.0.0", doc.get("openapi"));
		JSONObject paths = (JSONObject) doc.get("paths");
		JSONObject get = (JSONObject) ((JSONObject) paths.get("/os/mxasset")).get("get");
		assertTrue(get.get("parameters").toString().contains("#/components/parameters/oslc.where"));
		assertTrue(get.get("responses").toString().contains("#/components/responses/200"));
		assertNotNull(((JSONObject) ((JSONObject) doc.get("components")).get("parameters")).get("oslc.where"));
		assertNotNull(paths.get("/messages"));
	}
}
