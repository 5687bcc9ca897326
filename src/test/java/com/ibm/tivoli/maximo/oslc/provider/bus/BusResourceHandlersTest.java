/*
 * Starts a fresh server for each test and calls bus resource handlers directly, without HTTP. The
 * request helper looks the resource up in the BusCache map, takes its handler for the member URI,
 * and passes it a ResourceContext naming the resource and a BusRequest with the system user and an
 * optional where clause. Tests that need data insert rows with JDBC before the request, so the
 * handler reads them from the database. Results are checked through BusResource properties and
 * collection members; class links come back as URIs under the member's classinfo path.
 */
package com.ibm.tivoli.maximo.oslc.provider.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import psdi.server.FreshServer;
import psdi.server.MXServer;

/** The bus resources of a member (oslcbusres rows in the bus cache) answered by their handlers. */
public class BusResourceHandlersTest {
	/**
	 * Member URI the handlers build their links from; every expected URI below starts with it.
	 */
	private static final String MEMBER = "http://localhost:8080/oslc/members/thisserver";

	@After
	public void tearDown() {
		FreshServer.stop();
	}

	private static BusResource request(MXServer server, String resource, String where) throws Exception {
		// A resource name missing from the map gives a null info, and the test then fails on the
		// next line.
		BusResourceInfo info = BusCache.getInstance().getResourceMap().get(resource);
		ResourceHandler handler = info.getResourceHandler(MEMBER);
		return handler.handleResourceRequest(new ResourceContext(Arrays.asList(resource), null), new BusRequest(server.getSystemUserInfo(), false, where));
	}

	@Test
	public void pingDbAnswersConnectivityAndTime() throws Exception {
		MXServer server = FreshServer.start();
		BusResource ping = request(server, "pingdb", null);
		assertEquals(Boolean.TRUE, ping.getProperty("dbconnectivity"));
		// Only a non-negative elapsed time can be asserted, since its value varies from run to
		// run.
		assertTrue(((Long) ping.getProperty("totaltime")) >= 0);
	}

	@Test
	public void dbMetadataAndObjectStructureAnalyzerReadTheDatabase() throws Exception {
		MXServer server = FreshServer.start();
		Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			// This structure detail names an object that does not exist, which the analyzer is
			// expected to report as an orphan.
			s.execute("insert into maxintobject (intobjectname) values ('MXNOTHERE')");
			s.execute("insert into maxintobjdetail (intobjectname, objectname) values ('MXNOTHERE', 'NOSUCHOBJ')");
		}
		BusResource meta = request(server, "dbmetadata", null);
		assertEquals("H2 (Oracle mode)", meta.getProperty("oslc:shortTitle"));
		assertEquals(MEMBER + "/classinfo/psdi.server.OracleH2Driver", ((BusResource) ((BusResource) meta.getProperty("spi:driver")).getProperty("spi:driverClass")).getURI());

		BusResource analysis = request(server, "oscacheanalyzer", null);
		BusResourceCollection orphans = (BusResourceCollection) analysis.getProperty("spi:osDetailOrphans");
		boolean found = false;
		for (BusResource orphan : orphans.getMembers()) {
			// The result is accumulated over all orphans, since other orphan rows may be present
			// too.
			found |= "MXNOTHERE".equals(orphan.getProperty("spi:objectStructureName")) && "NOSUCHOBJ".equals(orphan.getProperty("spi:objectName"));
		}
		assertTrue(found);
	}

	@Test
	public void cronAndEscalationResourcesListTheirRows() throws Exception {
		MXServer server = FreshServer.start();
		Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			s.execute("insert into escstatus (escalation, objectname, status, statusmemo) values ('ESC1', 'WORKORDER', 'ERROR', 'bad where')");
			// ESC2 is in OK status, so only ESC1 shows up in the escalations list, as the size of
			// 1 below confirms.
			s.execute("insert into escstatus (escalation, objectname, status, statusmemo) values ('ESC2', 'WORKORDER', 'OK', null)");
		}
		// The where clause filters the cron tasks by task name, so the first member is an instance
		// of that task.
		BusResourceCollection cron = (BusResourceCollection) request(server, "cron", "spi:taskName=\"APICSRFTOKENCLEANUP\"");
		assertEquals(MEMBER + "/cron", cron.getURI());
		BusResource task = cron.getMembers().get(0);
		assertEquals("CLEANUP", task.getProperty("spi:instanceName"));
		assertEquals(MEMBER + "/classinfo/com.ibm.tivoli.maximo.oslc.provider.ApiCSRFTokenCleanupTask", ((BusResource) task.getProperty("spi:cronClass")).getURI());

		BusResourceCollection esc = (BusResourceCollection) request(server, "escalations", null);
		assertEquals(1, esc.getMembers().size());
		assertEquals("ESC1", esc.getMembers().get(0).getProperty("spi:escalation"));
	}

	/** A where without spi:taskName lists the tasks unfiltered. */
	@Test
	public void cronWhereWithoutTaskNameListsTheTasks() throws Exception {
		MXServer server = FreshServer.start();
		// The where clause names only an instance, which is not used as a filter; any task at all
		// makes the size positive.
		assertTrue(((BusResourceCollection) request(server, "cron", "spi:instanceName=\"CLEANUP\"")).getMembers().size() > 0);
	}
}
