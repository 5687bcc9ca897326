/*
 * Posts CSV and XML bodies to the importfile action of the MXASSET structure. Each test checks
 * both the JSON response, one _responsemeta entry per record, and the asset rows that reach the
 * database. The post helper reads the error stream when the status is 400 or more, because
 * HttpURLConnection throws from getInputStream for such statuses. The descriptions helper reads
 * the asset table with JDBC and flattens rows into assetnum=description; pairs ordered by asset
 * number, so each expected string is exact. Server and dispatcher are shared by all tests, so each
 * test uses its own asset number prefix.
 */
package com.ibm.tivoli.maximo.oslc.provider.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.tivoli.maximo.oslc.provider.DispatcherJetty;

import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/**
 * POST /oslc/os/mxasset?action=importfile through the dispatcher (apiroute os/POST), the structure's handler, the
 * action processor (restsysaction row "importfile"), then FlatFileLoadHandler (CSV) or XMLFileLoadHandler (XML).
 */
public class ImportFileActionHandlerTest {
	private static String base;
	/**
	 * Credentials sent in the maxauth header of every post.
	 */
	private static final String AUTH = DispatcherJetty.AUTH;

	@BeforeClass
	public static void startServer() throws Exception {
		FreshServer.start();
		base = DispatcherJetty.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		DispatcherJetty.stop();
		FreshServer.stop();
	}

	private static Object[] post(String query, String contentType, String body) throws Exception {
		// The extra query text follows lean=1, so callers pass it with a leading ampersand, or an
		// empty string for none.
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/os/mxasset?action=importfile&lean=1" + query).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("maxauth", AUTH);
		c.setRequestProperty("Content-Type", contentType);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		int status = c.getResponseCode();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			in.transferTo(buf);
		}
		return new Object[] { status, buf.toString("UTF-8") };
	}

	private static String descriptions(String where) throws Exception {
		DBManager db = MXServer.getMXServer().getDBManager();
		StringBuilder sb = new StringBuilder();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement();
				ResultSet rs = s.executeQuery("select assetnum, description from asset where " + where + " order by assetnum")) {
			while (rs.next())
				sb.append(rs.getString(1)).append('=').append(rs.getString(2)).append(';');
		}
		return sb.toString();
	}

	@Test
	public void csvAndXmlImportsCreateRows() throws Exception {
		// The quoted field keeps its comma, so the first row's description is Pump, main, as the
		// table check below expects.
		String csv = "ASSETID,ASSETNUM,SITEID,DESCRIPTION\n201,CSV-1,BEDFORD,\"Pump, main\"\n202,CSV-2,BEDFORD,Fan\n";
		Object[] r = post("", "text/csv", csv);
		assertEquals((String) r[1], 200, r[0]);
		// Spaces are stripped before comparing, so the check does not depend on how the response
		// is laid out.
		assertEquals("[{\"_responsemeta\":{\"status\":\"200\"}},{\"_responsemeta\":{\"status\":\"200\"}}]", ((String) r[1]).replace(" ", ""));
		assertEquals("CSV-1=Pump, main;CSV-2=Fan;", descriptions("assetnum like 'CSV-%'"));

		String xml = "<SyncMXASSET xmlns=\"http://www.ibm.com/maximo\"><MXASSETSet>"
				+ "<ASSET><ASSETID>301</ASSETID><ASSETNUM>XML-1</ASSETNUM><SITEID>BEDFORD</SITEID><DESCRIPTION>Valve</DESCRIPTION></ASSET>"
				+ "<ASSET><ASSETID>302</ASSETID><ASSETNUM>XML-2</ASSETNUM><NOSUCHATTR>x</NOSUCHATTR></ASSET>"
				+ "</MXASSETSet></SyncMXASSET>";
		// The second record has an unknown element and no site; without allornone it fails on its
		// own with status 400 while the first is still saved.
		r = post("", "application/xml", xml);
		assertEquals((String) r[1], 200, r[0]);
		com.ibm.json.java.JSONArray result = com.ibm.json.java.JSONArray.parse((String) r[1]);
		assertEquals("{\"status\":\"200\"}", ((com.ibm.json.java.JSONObject) result.get(0)).get("_responsemeta").toString());
		com.ibm.json.java.JSONObject failed = (com.ibm.json.java.JSONObject) result.get(1);
		assertEquals("{\"status\":\"400\"}", failed.get("_responsemeta").toString());
		assertTrue(failed.toString(), failed.get("_responsedata").toString().contains("iface#invalidattr"));
		// Only XML-1 reaches the table, so the failed record left no row.
		assertEquals("XML-1=Valve;", descriptions("assetnum like 'XML-%'"));
	}

	/** A CSV export imported again (Sync) updates its records by their key; a record without one is added. */
	@Test
	public void exportedRecordsImportAgainAndUpdateTheirRows() throws Exception {
		// Seeds EXP-1 so the CSV export below has a row to return.
		post("", "text/csv", "ASSETID,ASSETNUM,SITEID,DESCRIPTION\n501,EXP-1,BEDFORD,Pump\n");
		Object[] r = DispatcherJetty.get(base + "/os/mxasset?_format=csv&oslc.select=assetid,assetnum,siteid,description&oslc.where=assetnum=\"EXP-1\"");
		// The exported text is edited so EXP-1 gets a new description, and a row with an empty
		// first column, ASSETID, is appended; that row carries no key and is added rather than
		// matched.
		String csv = ((String) r[1]).replace("Pump", "Main pump") + ",EXP-2,BEDFORD,Fan\n";

		r = post("", "text/csv", csv);
		assertEquals((String) r[1], "[{\"_responsemeta\":{\"status\":\"200\"}},{\"_responsemeta\":{\"status\":\"200\"}}]", ((String) r[1]).replace(" ", ""));
		// EXP-1 was updated in place rather than duplicated, and EXP-2 was created.
		assertEquals("EXP-1=Main pump;EXP-2=Fan;", descriptions("assetnum like 'EXP-%'"));
	}

	/** With allornone a record that fails (when checked, or when written) ends the import and none of its records is kept. */
	@Test
	public void allOrNoneKeepsNothingWhenARecordFails() throws Exception {
		String xml = "<SyncMXASSET><MXASSETSet>"
				+ "<ASSET><ASSETID>401</ASSETID><ASSETNUM>AON-1</ASSETNUM></ASSET>"
				+ "<ASSET><ASSETID>402</ASSETID><ASSETNUM>AON-2</ASSETNUM><NOSUCHATTR>x</NOSUCHATTR></ASSET>"
				+ "</MXASSETSet></SyncMXASSET>";
		// The first XML record is valid but the second fails its check; with allornone the whole
		// request answers 400.
		Object[] r = post("&allornone=1", "text/xml", xml);
		assertEquals((String) r[1], 400, r[0]);
		assertTrue((String) r[1], ((String) r[1]).contains("iface#invalidattr"));
		// Both CSV rows pass the check, but AON-4 names another site, so this failure comes when
		// the record is written; the request still answers 400.
		r = post("&allornone=1", "text/csv", "ASSETNUM,SITEID\nAON-3,BEDFORD\nAON-4,BEDFORD-NORTH\n");
		assertEquals((String) r[1], 400, r[0]);
		// The empty string shows that neither request left any AON row, not even the valid AON-1
		// or AON-3.
		assertEquals("", descriptions("assetnum like 'AON-%'"));
	}
}
