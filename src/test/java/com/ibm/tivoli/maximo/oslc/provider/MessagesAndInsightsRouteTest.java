/*
 * Seeds two messages of one group, two assets and a RISK insight with two factors. It then starts
 * the dispatcher on Jetty and fetches the messages and the insight score over HTTP as maxadmin.
 * The server and Jetty start once for the class, Jetty only after the data is seeded and the
 * insight cache reloaded, and they stop in reverse order.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.json.java.JSONObject;

import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** GET /oslc/messages/... and /oslc/insights/... through the dispatcher on the started server. */
public class MessagesAndInsightsRouteTest {
	/**
	 * The /maximo/oslc base URL that DispatcherJetty.start answers.
	 */
	private static String base;
	private static final String AUTH = DispatcherJetty.AUTH;

	@BeforeClass
	public static void startServer() throws Exception {
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			// The {0} in the text is filled from the params request parameter.
			s.execute("insert into maxmessages (msggroup, msgkey, value) values ('greetings', 'hello', 'Hello {0}')");
			s.execute("insert into maxmessages (msggroup, msgkey, value) values ('greetings', 'bye', 'Bye')");
			s.execute("insert into asset (assetid, assetnum, siteid, description, status, purchaseprice) values (11, 'PUMP-1', 'BEDFORD', 'Pump', 'OPERATING', 100)");
			s.execute("insert into asset (assetid, assetnum, siteid, description, status, purchaseprice) values (12, 'PUMP-2', 'BEDFORD', 'Pump', 'BROKEN', 50)");
			// The formula combines the two factors by name.
			s.execute("insert into insight (name, objectname, formula) values ('RISK', 'ASSET', 'cost / count * 2')");
			// cost sums purchaseprice over all assets: 100 + 50 = 150.
			s.execute("insert into insightfactor (factorname, insightname, aggrfunction, aggrattribute, filter) values ('cost', 'RISK', 'sum', 'purchaseprice', '1=1')");
			// count counts assets with status OPERATING, which here is only PUMP-1, giving 1.
			s.execute("insert into insightfactor (factorname, insightname, aggrfunction, aggrattribute, filter) values ('count', 'RISK', 'count', 'assetid', 'status = ''OPERATING''')");
		}
		// The insight cache is reloaded so it holds the insight inserted by plain SQL.
		server.getFromMaximoCache("INSIGHT").reload();
		base = DispatcherJetty.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// Jetty stops before the server it dispatches to.
		DispatcherJetty.stop();
		FreshServer.stop();
	}

	private static Object[] get(String path) throws Exception {
		return DispatcherJetty.get(base + path);
	}

	@Test
	public void messagesOfAGroupAndOneMessageWithItsCacheHeader() throws Exception {
		// A raw connection is used here because the test must read the Cache-Control header, which
		// DispatcherJetty.get does not return.
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/messages/greetings/hello?lean=1&params=World").openConnection();
		c.setRequestProperty("maxauth", AUTH);
		assertEquals(200, c.getResponseCode());
		// 172800 seconds is 48 hours.
		assertEquals("private, max-age=172800", c.getHeaderField("Cache-Control"));
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(buf);
		}
		assertEquals("Hello World", ((JSONObject) JSONObject.parse(buf.toString("UTF-8"))).get("msgtext"));
		Object[] r = get("/messages/greetings?lean=1");
		// The response body is the failure message, so an error response is shown in full.
		assertEquals(r[1].toString(), 200, r[0]);
		assertEquals("Bye", ((JSONObject) JSONObject.parse((String) r[1])).get("bye"));
	}

	@Test
	public void insightScoreFromItsFactorsAndFormula() throws Exception {
		Object[] r = get("/insights/RISK?lean=1");
		assertEquals(r[1].toString(), 200, r[0]);
		// The score is cost / count * 2 = 150 / 1 * 2 = 300.
		assertEquals(300.0, ((Number) ((JSONObject) JSONObject.parse((String) r[1])).get("score")).doubleValue(), 1e-9);
	}
}
