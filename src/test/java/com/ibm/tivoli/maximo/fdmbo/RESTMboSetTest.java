package com.ibm.tivoli.maximo.fdmbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXException;

/** A JSON resource described from a sample (JSONProcessNPMboSet) gives a REST-backed set (class RESTMboSet) that reads
 * its rows, count and pages from a local JSON resource server; its QBE goes out as URL parameters. */
public class RESTMboSetTest {
	private HttpServer http;
	/**
	 * Handler calls run on the server's dispatcher thread while the test reads this list, so it is
	 * synchronized.
	 */
	private final List<String> queries = Collections.synchronizedList(new ArrayList<String>());

	@After
	public void stop() {
		FreshServer.stop();
		if (http != null)
			http.stop(0);
	}

	/** Five stations; a page is "limit" rows from "skip" (the whole list without paging). */
	private String startResourceServer() throws Exception {
		// Port 0 takes a free port, and only the loopback address listens.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/stations", ex -> {
			String q = ex.getRequestURI().getRawQuery();
			queries.add(q);
			int skip = 0, limit = 100;
			// A request without a query string gets the whole list from skip 0.
			for (String p : q == null ? new String[0] : q.split("&")) {
				if (p.startsWith("skip=")) skip = Integer.parseInt(p.substring(5));
				if (p.startsWith("limit=")) limit = Integer.parseInt(p.substring(6));
			}
			StringBuilder sb = new StringBuilder("{\"members\":[");
			// Rows stop at the fifth station, so "limit=3&skip=3" returns S3 and S4, and "skip=5"
			// returns an empty members array.
			for (int i = skip; i < Math.min(5, skip + limit); i++)
				sb.append(i == skip ? "" : ",").append("{\"id\":\"S" + i + "\",\"state\":\"OPEN\",\"temp\":" + (20.5 + i) + "}");
			byte[] out = sb.append("]}").toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "application/json");
			// The length is the UTF-8 byte count of the body, not its character count.
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/stations";
	}

	/** The resource WXSTATION (object WXSTATION) described from a sample of the local resource server's answer. */
	private void describeStations() throws Exception {
		String url = startResourceServer();
		String s0 = FreshServer.shippedProperties().getProperty("mxe.db.scripts");
		// The schema and seed scripts are appended only when the shipped script list does not
		// already name them.
		FreshServer.start("mxe.db.scripts=" + (s0.contains("mbo-schema") ? s0 : s0 + ",db/mbo-schema.sql,db/mbo-seed.sql"));
		DBManager db = MXServer.getMXServer().getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			// The description below names endpoint WXREST, so the endpoint row has to exist before
			// it runs.
			s.execute("insert into maxendpoint (endpointname, handlername) values ('WXREST', 'HTTP')");
		} finally {
			db.freeConnection(db.getSystemConnectionKey());
		}

		// the resource and its object are described from a sample response (JSONPROCESS, class JSONProcessNPMboSet)
		MboSetRemote proc = MXServer.getMXServer().getMboSet("JSONPROCESS", MXServer.getMXServer().getSystemUserInfo());
		MboRemote p = ((NonPersistentMboSetRemote) proc).setup();
		p.setValue("jsondata", "{\"members\":[{\"id\":\"S0\",\"state\":\"OPEN\",\"temp\":20.5}]}");
		p.setValue("resourcename", "WXSTATION");
		p.setValue("resourcetype", "REST");
		p.setValue("usewith", "OBJECT");
		p.setValue("url", url);
		p.setValue("endpointname", "WXREST");
		p.setValue("pageparams", "limit,skip");
		// With this qualifier the QBE value is quoted as state='OPEN' in the request.
		p.setValue("stringqualifier", "'");
		p.setValue("fetchlimit", 2);
		((NonPersistentMboSetRemote) proc).execute();
	}

	/** A fresh set counts without a QBE; a changed record of the read-only resource is refused when the set is saved. */
	@Test
	public void freshSetCountsAndRefusesSavingAChange() throws Exception {
		describeStations();
		MboSetRemote set = MXServer.getMXServer().getMboSet("WXSTATION", MXServer.getMXServer().getSystemUserInfo());
		// No QBE is set, yet the count still covers all five rows.
		assertEquals(5, set.count());
		set.getMbo(1).setValue("state", "CLOSED");
		try {
			set.save();
			fail("a record of a read-only resource was saved");
		} catch (MXException e) {
			assertEquals("fdmbo#readonlyresource", e.getErrorGroup() + "#" + e.getErrorKey());
		}
	}

	@Test
	public void readsCountAndPagesWithQbeAsUrlParameters() throws Exception {
		describeStations();
		MboSetRemote set = MXServer.getMXServer().getMboSet("WXSTATION", MXServer.getMXServer().getSystemUserInfo());
		set.setQbe("state", "OPEN");
		set.setQbe("id", "S%");
		assertEquals(5, set.count());
		List<String> ids = new ArrayList<String>();
		for (int i = 0; set.getMbo(i) != null; i++)
			ids.add(set.getMbo(i).getString("id") + "/" + set.getMbo(i).getDouble("temp"));
		assertEquals("[S0/20.5, S1/21.5, S2/22.5, S3/23.5, S4/24.5]", ids.toString());
		// The where clause is URL-encoded: spaces become %20 and the QBE wildcard % becomes %25.
		String where = "state='OPEN'%20and%20id%20like%20'S%25'";
		// The first request carries no paging and gives the count. Pages of three follow at skip
		// 0, 3 and 5, and the empty page at skip 5 ends the reads.
		assertEquals("[" + where + ", " + where + "&limit=3&skip=0, " + where + "&limit=3&skip=3, " + where + "&limit=3&skip=5]", queries.toString());
		assertNull(set.getMbo(5));

		// a QBE on an attribute the resource does not map: no request, no rows
		MboSetRemote other = MXServer.getMXServer().getMboSet("WXSTATION", MXServer.getMXServer().getSystemUserInfo());
		other.setQbe("description", "x");
		assertNull(other.getMbo(0));
		assertEquals(0, other.count());
		// Still four requests: the set with the unmapped QBE sent none.
		assertEquals(4, queries.size());
	}

	/** Moving to the last record after the first page reads the rest of the rows. */
	@Test
	public void lastRecordAfterTheFirstPageReadsTheRest() throws Exception {
		describeStations();
		MboSetRemote set = MXServer.getMXServer().getMboSet("WXSTATION", MXServer.getMXServer().getSystemUserInfo());
		assertEquals("S0", set.getMbo(0).getString("id"));
		// The first read brought only one page, so moving to the last record must fetch the
		// remaining rows to reach S4.
		assertEquals("S4", set.moveLast().getString("id"));
	}
}
