/*
 * Exercises record actions named by the action parameter. deleteimage and an unknown action go
 * through OslcActionProcessor directly with a proxied request. removebookmark, addimage,
 * updateimage and virtualset go as POSTs through the dispatcher on Jetty. Each test starts its own
 * server, seeds rows by JDBC and checks the tables afterwards with the query helper. tearDown
 * stops Jetty, if it was started, and the server after every test.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/** ?action=NAME on a record, through the action processor and the restsysaction table. */
public class OslcActionProcessorTest {
	/**
	 * DispatcherJetty.stop does nothing when Jetty was never started, so the tests that call the
	 * processor directly need no tear-down of their own.
	 */
	@After
	public void tearDown() throws Exception {
		DispatcherJetty.stop();
		FreshServer.stop();
	}

	/**
	 * Fakes a POST that carries only the action parameter. Headers enumerate as empty, so header
	 * loops end at once, and every other call answers null.
	 */
	private static OslcRequest request(String action) throws Exception {
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("action", new String[] { action });
		HttpServletRequest http = (HttpServletRequest) Proxy.newProxyInstance(OslcActionProcessorTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getMethod":
						return "POST";
					case "getParameterMap":
						return params;
					case "getHeaderNames":
					case "getHeaders":
						return Collections.emptyEnumeration();
					default:
						return null;
					}
				});
		// The request targets record 1 of the mxqta structure and runs as the system user.
		OslcRequest request = new OslcRequest(http, null, "/os/mxqta/1", null, null);
		request.setUserInfo(MXServer.getMXServer().getSystemUserInfo());
		return request;
	}

	@Test
	public void deleteImageActionRemovesTheRecordsImage() throws Exception {
		MXServer server = FreshServer.start();
		Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
		MboSetRemote set = server.getMboSet("QUERYTEMPLATEATTR", server.getSystemUserInfo());
		MboRemote attr = set.add();
		attr.setValue("INTOBJECTNAME", "MXASSET");
		attr.setValue("TEMPLATENAME", "T1");
		attr.setValue("SELECTATTRNAME", "ASSETNUM");
		set.save();
		// The saved record's unique id ties the image rows to it.
		long id = attr.getUniqueIDValue();
		try (Statement s = con.createStatement()) {
			// Image 5 belongs to the record. Image 6 belongs to the next id and must be left
			// alone.
			s.execute("insert into imglib (imglibid, refobject, refobjectid) values (5, 'QUERYTEMPLATEATTR', " + id + ")");
			s.execute("insert into imglib (imglibid, refobject, refobjectid) values (6, 'QUERYTEMPLATEATTR', " + (id + 1) + ")");
		}

		// deleteimage answers null and removes only the record's own image.
		assertNull(new OslcActionProcessor("MXQTA", attr, new MaximoAuthenticator()).invoke(request("deleteimage"), null));

		try (ResultSet rs = con.createStatement().executeQuery("select imglibid from imglib")) {
			rs.next();
			assertEquals(6, rs.getInt(1));
			assertEquals(false, rs.next());
		}
	}

	/** POST ?action=removebookmark on a record of a structure with an authorizing application: the caller's bookmark goes. */
	@Test
	public void removeBookmarkActionDeletesTheUsersBookmarkOfTheRecord() throws Exception {
		String url = assetUrl();
		try (Statement s = MXServer.getMXServer().getDBManager().getConnection(MXServer.getMXServer().getDBManager().getSystemConnectionKey()).createStatement()) {
			// MXASSET gets ASSET as its authorizing application, matching the bookmarks' app.
			// Their key 11 matches asset 11.
			s.execute("update maxintobject set authapp = 'ASSET' where intobjectname = 'MXASSET'");
			s.execute("insert into bookmark (bookmarkid, app, keyvalue, userid) values (1, 'ASSET', '11', 'MAXADMIN')");
			s.execute("insert into bookmark (bookmarkid, app, keyvalue, userid) values (2, 'ASSET', '11', 'WILSON')");
		}

		// An empty body is enough for this action.
		DispatcherJetty.post(url + "removebookmark", new byte[0]);
		// Only the calling maxadmin's bookmark is deleted; WILSON's stays.
		assertEquals("WILSON;", query("select userid from bookmark"));
	}

	@Test
	public void unknownActionIsRefused() throws Exception {
		MXServer server = FreshServer.start();
		MboSetRemote set = server.getMboSet("QUERYTEMPLATEATTR", server.getSystemUserInfo());
		try {
			// The action is run on a set here. A name absent from restsysaction fails with
			// invalidaction.
			new OslcActionProcessor("MXQTA", set, new MaximoAuthenticator()).invoke(request("nosuchaction"), null);
			fail("an action missing from restsysaction must be refused");
		} catch (MXApplicationException e) {
			assertEquals("invalidaction", e.getErrorKey());
		}
	}

	/** The server with the image columns (db/rest-schema.sql), an asset 11 and the dispatcher: the base URL of the asset. */
	private static String assetUrl() throws Exception {
		// Starts the server, adds asset 11 and starts Jetty. The record is addressed by "_" plus
		// the URL-safe base64 of its key, so "11" becomes "_MTE=". The URL ends in
		// "?lean=1&action=" so the caller can append the action name.
		MXServer server = FreshServer.start();
		try (Statement s = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey()).createStatement()) {
			s.execute("insert into asset (assetid, assetnum, siteid, description, status) values (11, 'PUMP-1', 'BEDFORD', 'Pump', 'OPERATING')");
		}
		return DispatcherJetty.start() + "/os/mxasset/_" + Base64.getUrlEncoder().encodeToString("11".getBytes(StandardCharsets.UTF_8)) + "?lean=1&action=";
	}

	/**
	 * Flattens every row of the query into one string. Columns are joined by '|', each row ends
	 * with ';', and blobs are shown as their signed bytes. For example, one image row reads
	 * "ASSET|11|pump.png|image/png|[-119, 80, 78, 71];".
	 */
	private static String query(String sql) throws Exception {
		MXServer server = MXServer.getMXServer();
		StringBuilder sb = new StringBuilder();
		try (ResultSet rs = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey()).createStatement().executeQuery(sql)) {
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					// Blob values are compared as byte lists rather than as driver objects.
					Object v = rs.getObject(i) instanceof java.sql.Blob ? Arrays.toString(rs.getBytes(i)) : rs.getObject(i);
					sb.append(i == 1 ? "" : "|").append(v);
				}
				sb.append(';');
			}
		}
		return sb.toString();
	}

	/** POST ?action=addimage, then ?action=updateimage on a record: one image row of the record, holding the last image. */
	@Test
	public void addImageThenUpdateImageStoreTheRecordsImage() throws Exception {
		String url = assetUrl();
		String rows = "select refobject, refobjectid, imagename, mimetype, image from imglib";

		// The image is sent base64-encoded with custom-encoding set to base64. slug and
		// content-type give the stored name and the MIME type.
		Object[] r = DispatcherJetty.post(url + "addimage", Base64.getEncoder().encode(new byte[] { (byte) 0x89, 'P', 'N', 'G' }),
				"custom-encoding", "base64", "slug", "pump.png", "content-type", "image/png");
		// addimage answers nothing, so the record itself is answered: its JSON stops at the serializer's licence check
		assertTrue((String) r[1], ((String) r[1]).contains("oslc#notlicense"));
		// 0x89 as a signed byte is -119, and P, N and G are 80, 78 and 71.
		assertEquals("ASSET|11|pump.png|image/png|[-119, 80, 78, 71];", query(rows));

		// updateimage replaces the image in the same row: 0xFF and 0xD8 are stored as -1 and -40.
		r = DispatcherJetty.post(url + "updateimage", Base64.getEncoder().encode(new byte[] { (byte) 0xFF, (byte) 0xD8 }),
				"custom-encoding", "base64", "slug", "pump.jpg", "content-type", "image/jpeg");
		assertEquals((String) r[1], 200, r[0]);
		// The answer names images/ followed by the id of the single image row, with the helper's
		// trailing ';' stripped.
		assertTrue((String) r[1], ((String) r[1]).contains("images/" + query("select imglibid from imglib").replace(";", "")));
		assertEquals("ASSET|11|pump.jpg|image/jpeg|[-1, -40];", query(rows));

		// one image per record: a second addimage keeps the stored one
		DispatcherJetty.post(url + "addimage", Base64.getEncoder().encode(new byte[] { 1 }), "custom-encoding", "base64", "slug", "x.gif");
		assertEquals("ASSET|11|pump.jpg|image/jpeg|[-1, -40];", query(rows));
	}

	/** POST ?action=virtualset: the record's set of that name (non-persistent JSONPROCESS) is set up, filled from the body and run. */
	@Test
	public void virtualSetActionFillsAndRunsTheRecordsSet() throws Exception {
		String url = assetUrl();
		try (Statement s = MXServer.getMXServer().getDBManager().getConnection(MXServer.getMXServer().getDBManager().getSystemConnectionKey()).createStatement()) {
			// The relationship VIRTUALSET from ASSET to JSONPROCESS names the set that the action
			// sets up.
			s.execute("insert into maxrelationship (parent, name, child) values ('ASSET', 'VIRTUALSET', 'JSONPROCESS')");
		}
		// The body defines a REST resource WXSTATION with its data inline as an escaped JSON
		// string. Its url, a loopback address, is stored as given.
		String body = "{\"resourcename\":\"WXSTATION\",\"resourcetype\":\"REST\",\"usewith\":\"OBJECT\",\"url\":\"http://127.0.0.1:9/stations\","
				+ "\"jsondata\":\"{\\\"members\\\":[{\\\"id\\\":\\\"S0\\\",\\\"state\\\":\\\"OPEN\\\"}]}\"}";
		DispatcherJetty.post(url + "virtualset", body.getBytes(StandardCharsets.UTF_8), "content-type", "application/json");

		assertEquals("http://127.0.0.1:9/stations;", query("select url from jsonresource where resourcename = 'WXSTATION'"));
		// The members' keys, id and state, come back as the attributes ID and STATE of WXSTATION.
		assertEquals("ID;STATE;", query("select attributename from maxattribute where objectname = 'WXSTATION' order by attributename"));
	}
}
