/*
 * Starts a fresh server and the dispatcher once for the class, then sends GET requests for the
 * Swagger 2 document in JSON and YAML, the OpenAPI 3 document, and a structure's JSON schema. It
 * checks status codes and selected parts of each body. Every request goes through the private get
 * helper, which prefixes the shared base URL. The helper returns an array whose first element is
 * the HTTP status and whose second is the body text. The server must start before the dispatcher
 * and stop after it, as the two class hooks do.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.json.java.JSONObject;

import psdi.server.FreshServer;

/**
 * GET /oslc/apidoc[/yaml|/oas3] (OslcYamlGenerator, OslcOASGenerator) and /oslc/jsonschemas/<structure> through the dispatcher on the started server.
 */
public class OslcApiDocRouteHandlerTest {
	/**
	 * Base URL of the dispatcher, set once in startServer and shared by every test; get prepends
	 * it to each path.
	 */
	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		// The server comes up first so that the dispatcher started next serves against it.
		FreshServer.start();
		base = DispatcherJetty.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// Shutdown runs in reverse order of startup, so the dispatcher stops before the server it
		// uses.
		DispatcherJetty.stop();
		FreshServer.stop();
	}

	private static Object[] get(String path) throws Exception {
		return DispatcherJetty.get(base + path);
	}

	@Test
	public void apiDocumentOfTheStructures() throws Exception {
		Object[] r = get("/apidoc?tags=finance");
		// The body is passed as the assertion message, so a failing status shows what the server
		// answered.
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
		// Accepts the 404 response key either quoted or bare, at two spaces of indentation under
		// the responses map.
		assertTrue(((String) y[1]).contains("\n  '404':") || ((String) y[1]).contains("\n  404:"));
	}

	/** The OpenAPI 3 document (OslcOASGenerator) of every structure and the system routes, from the parameter document shipped beside it. */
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

	/** The JSON schema of a structure (OslcJsonSchemaGenerator), where the API documents link to it. */
	@Test
	public void jsonSchemaOfAStructure() throws Exception {
		Object[] r = get("/jsonschemas/mxasset");
		assertEquals((String) r[1], 200, r[0]);
		JSONObject schema = (JSONObject) JSONObject.parse((String) r[1]);
		assertEquals("MXASSET", schema.get("resource"));
		assertTrue(schema.get("$ref").toString().endsWith("/jsonschemas/mxasset"));
		assertEquals("DESCRIPTION", ((JSONObject) ((JSONObject) schema.get("properties")).get("description")).get("title"));
		// An unknown structure name gives 400 with the unknownobject error key in the body, rather
		// than a 404.
		Object[] e = get("/jsonschemas/nosuchstructure");
		assertEquals(400, e[0]);
		assertTrue((String) e[1], ((String) e[1]).contains("\"system#unknownobject\""));
	}
}
