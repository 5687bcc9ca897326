package com.ibm.tivoli.maximo.skd.app;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/**
 * The route cron task (SLRCREATION, instance WEEKLY, started by the server) on the shipped route project
 * SKDROUTE (102): each run moves the project's start and end a week on and rebuilds its data.
 */
public class SLRCreationTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void aRunMovesTheRouteProjectAWeekOn() throws Exception {
		FreshServer.start();
		UserInfo ui = MXServer.getMXServer().getSystemUserInfo();
		// The server has already started the WEEKLY instance, which runs the SLRCreation class.
		SLRCreation task = (SLRCreation) MXServer.getMXServer().getCronTask("SLRCREATION", "WEEKLY");

		task.cronAction();

		try (Statement s = MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey()).createStatement();
				ResultSet rs = s.executeQuery("select skdprojectid, startdate, enddate from skdproject where skdprojectid in (101, 102) order by skdprojectid")) {
			// Rows are ordered by ID: project 101 keeps its start, and only the route project 102
			// is moved.
			rs.next();
			assertEquals("2026-12-14 00:00:00.0", rs.getTimestamp(2).toString());
			rs.next();
			// The move keeps the clock times: start at 09:00 and end at 17:00, seven days on.
			assertEquals("2026-12-21 09:00:00.0", rs.getTimestamp(2).toString());
			assertEquals("2026-12-25 17:00:00.0", rs.getTimestamp(3).toString());
		}
	}
}
