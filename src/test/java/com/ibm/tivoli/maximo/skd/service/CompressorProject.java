/*
 * Builds, on a freshly started server, the COMPRESSOR scheduler project that the scheduler tests
 * load, and gives those tests raw SQL access to check what the scheduler wrote. start inserts the
 * work orders, their planned labor and tool, the task relations, the project, its shift and its
 * activity query. It must run before service, sql or query, since all three reach the running
 * server through MXServer.getMXServer(). sql and query take a connection keyed by the system user.
 */
package com.ibm.tivoli.maximo.skd.service;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import psdi.server.FreshServer;
import psdi.server.MXServer;

/**
 * A scheduler project made for the tests on a fresh server: COMPRESSOR (201, SCHEDULER, LABORMOD, calendar DEFAULT with
 * the DAY shift 08:00-16:00) over work order 6000 and its tasks 6000-10 (3 h, planned MECH), 6000-20 (10 h, planned
 * MECH and the rotating tool PUMPLIFT) and 6000-30 (2 h, planned ELECT); 6000-20 follows 6000-10 (FS), 6000-30 starts
 * with 6000-20 (SS). All three tasks are scheduled at 15 Dec 2026 08:00; no PM is selected.
 */
public final class CompressorProject {
	/**
	 * The skdprojectid that start inserts, passed as the project id string to getFutureModel and
	 * commitModifiedModelChanges.
	 */
	public static final String ID = "201";

	/**
	 * The class holds only static helpers and has no instances.
	 */
	private CompressorProject() {
	}

	/**
	 * Any overrides are passed unchanged to FreshServer.start; the returned server is the one the
	 * inserted rows live in.
	 */
	public static MXServer start(String... overrides) throws Exception {
		MXServer server = FreshServer.start(overrides);
		// The dates follow the DAY shift of 08:00-16:00. 6000-10 (3 h) ends at 11:00, while
		// 6000-20 (10 h) works 8 h on 15 Dec and 2 h on 16 Dec, ending at 10:00. Parent 6000
		// therefore spans 15 Dec 08:00 to 16 Dec 10:00, with estdur 15 = 3 + 10 + 2. The skdquery
		// where clause doubles its single quotes to stay inside the SQL literal, and it selects
		// wonum like '6000%' at BEDFORD, that is the parent and its three tasks.
		sql("insert into workorder (workorderid, wonum, parent, taskid, istask, description, status, siteid, orgid, schedstart, schedfinish, estdur) values "
				+ "(6000, '6000', null, null, 0, 'Compressor overhaul', 'APPR', 'BEDFORD', 'EAGLENA', TIMESTAMP '2026-12-15 08:00:00', TIMESTAMP '2026-12-16 10:00:00', 15), "
				+ "(6010, '6000-10', '6000', 10, 1, 'Isolate compressor', 'APPR', 'BEDFORD', 'EAGLENA', TIMESTAMP '2026-12-15 08:00:00', TIMESTAMP '2026-12-15 11:00:00', 3), "
				+ "(6020, '6000-20', '6000', 20, 1, 'Replace valves', 'APPR', 'BEDFORD', 'EAGLENA', TIMESTAMP '2026-12-15 08:00:00', TIMESTAMP '2026-12-16 10:00:00', 10), "
				+ "(6030, '6000-30', '6000', 30, 1, 'Test run', 'APPR', 'BEDFORD', 'EAGLENA', TIMESTAMP '2026-12-15 08:00:00', TIMESTAMP '2026-12-15 10:00:00', 2)",
				"insert into wplabor (wplaboruid, wplaborid, wonum, siteid, orgid, craft, quantity, laborhrs) values (601, 601, '6000-10', 'BEDFORD', 'EAGLENA', 'MECH', 1, 3), "
						+ "(602, 602, '6000-20', 'BEDFORD', 'EAGLENA', 'MECH', 1, 10), (603, 603, '6000-30', 'BEDFORD', 'EAGLENA', 'ELECT', 1, 2)",
				"insert into wptool (wpitemid, wonum, siteid, itemnum, itemsetid, itemqty, hours) values (601, '6000-20', 'BEDFORD', 'PUMPLIFT', 1, 1, 10)",
				"insert into wotaskrelation (wotaskrelationid, wonum, predwonum, predrefwonum, parentwonum, siteid, orgid, reltype) values "
						+ "(601, '6000-20', '6000-10', '6000-10', '6000', 'BEDFORD', 'EAGLENA', 'FS'), (602, '6000-30', '6000-20', '6000-20', '6000', 'BEDFORD', 'EAGLENA', 'SS')",
				"insert into woserviceaddress (wonum, siteid, latitudey, longitudex) values ('6000', 'BEDFORD', 0, 0), ('6000-10', 'BEDFORD', 0, 0), "
						+ "('6000-20', 'BEDFORD', 0, 0), ('6000-30', 'BEDFORD', 0, 0)",
				"insert into skdproject (skdprojectid, name, description, type, usewith, projecttype, scenarioname, dfltscenario, snapshot, orgid, siteid, calnum, shiftnum, startdate, enddate) "
						+ "values (201, 'COMPRESSOR', 'Compressor overhaul', 'LABORMOD', 'SCHEDULER', 'SCHEDULER', 'COMPRESSOR', 1, 0, 'EAGLENA', 'BEDFORD', 'DEFAULT', 'DAY', "
						+ "TIMESTAMP '2026-12-14 00:00:00', TIMESTAMP '2026-12-21 00:00:00')",
				"insert into skdprojectshifts (name, orgid, shiftnum) values ('COMPRESSOR', 'EAGLENA', 'DAY')",
				"insert into skdquery (skdqueryid, skdprojectid, skdobjectname, objectname, name, whereclause) values (201, 201, 'SKDACTIVITY', 'WORKORDER', 'COMPWO', "
						+ "'wonum like ''6000%'' and siteid = ''BEDFORD''')");
		return server;
	}

	/**
	 * The scheduler service is registered under SCHEDULER; a started server is required.
	 */
	public static SKDAppService service() throws Exception {
		return (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
	}

	/**
	 * Runs each statement with executeUpdate in the given order on one Statement; a failing
	 * statement throws, and the statements after it do not run.
	 */
	public static void sql(String... statements) throws Exception {
		Connection con = MXServer.getMXServer().getDBManager().getConnection(MXServer.getMXServer().getSystemUserInfo().getConnectionKey());
		try (Statement s = con.createStatement()) {
			for (String q : statements) {
				s.executeUpdate(q);
			}
		}
	}

	/** The first column of the first row of the query; null when it has no row. */
	public static Object query(String sql) throws Exception {
		Connection con = MXServer.getMXServer().getDBManager().getConnection(MXServer.getMXServer().getSystemUserInfo().getConnectionKey());
		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			// Only the first column of the first row is read; any further rows are ignored.
			return rs.next() ? rs.getObject(1) : null;
		}
	}
}
