/*
 * Tests the usage cron task against project 101 on a freshly started server. Each test starts the
 * server and waits on the scheduler service's future model of the project. It then writes the
 * project's save time straight into the database, runs the cron task instance registered on the
 * server, and reads back the usage table. A save time in the previous month yields one row per
 * work order, and a rerun keeps the count. A save time in the current month yields no rows. The
 * @After hook stops the server, so each test begins from a new one.
 */
package com.ibm.tivoli.maximo.skd.cron;

import static org.junit.Assert.assertEquals;

import com.ibm.tivoli.maximo.skd.service.SKDAppService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/**
 * The usage cron task (SCHEDULERUSAGE in the cron task tables) on the shipped project SKDDEMO (101).
 */
public class SchedulerUsageCronTaskTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	/**
	 * Returns the project's usage rows as "wonum/taskid/refobjname" strings. String concatenation
	 * turns a null taskid into "null", so the parent work order reads "5000/null/WORKORDER".
	 */
	private List<String> usageRows(Connection con) throws Exception {
		List<String> rows = new ArrayList<String>();
		// Ordering by wonum keeps the list stable, so the whole list can be compared as one
		// string.
		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery("select wonum, taskid, refobjname from skdusage where skdprojectid = 101 order by wonum")) {
			while (rs.next()) {
				rows.add(rs.getString(1) + "/" + rs.getObject(2) + "/" + rs.getString(3));
			}
		}
		return rows;
	}

	/**
	 * Updates savetime with plain SQL on the given connection. The cron task then sees exactly the
	 * timestamp the test chose.
	 */
	private void setSaveTime(Connection con, Timestamp t) throws Exception {
		try (PreparedStatement ps = con.prepareStatement("update skdproject set savetime = ? where skdprojectid = 101")) {
			ps.setTimestamp(1, t);
			ps.executeUpdate();
		}
	}

	@Test
	public void lastMonthsSavedProjectGetsOneUsageRowPerWorkOrder() throws Exception {
		FreshServer.start();
		// The system user's connection key is reused below for direct JDBC. The future is awaited
		// with get() before any table is changed.
		UserInfo ui = MXServer.getMXServer().getSystemUserInfo();
		((SKDAppService) MXServer.getMXServer().lookup("SCHEDULER")).getFutureModel(ui, "101").get();
		Connection con = MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey());
		// Day 15 of the previous month falls in that month whatever its length. For example, run
		// on March 31, add(MONTH, -1) gives the last day of February, and set(DAY_OF_MONTH, 15)
		// moves it to February 15.
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		lastMonth.set(Calendar.DAY_OF_MONTH, 15);
		setSaveTime(con, new Timestamp(lastMonth.getTimeInMillis()));

		// the instance the server started from the cron task tables (SCHEDULERUSAGE / USAGE)
		SchedulerUsageCronTask task = (SchedulerUsageCronTask) MXServer.getMXServer().getCronTask("SCHEDULERUSAGE", "USAGE");
		task.cronAction();

		// Three rows are expected: the parent 5000 with no task id, and tasks 5000-10 and 5000-20
		// with task ids 10 and 20.
		assertEquals("[5000/null/WORKORDER, 5000-10/10/WORKORDER, 5000-20/20/WORKORDER]", usageRows(con).toString());
		// a second run updates the same rows
		task.cronAction();
		assertEquals(3, usageRows(con).size());
	}

	@Test
	public void projectSavedThisMonthIsNotCounted() throws Exception {
		FreshServer.start();
		UserInfo ui = MXServer.getMXServer().getSystemUserInfo();
		((SKDAppService) MXServer.getMXServer().lookup("SCHEDULER")).getFutureModel(ui, "101").get();
		Connection con = MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey());
		// Setting the save time to now puts the project inside the current month.
		setSaveTime(con, new Timestamp(System.currentTimeMillis()));
		try (Statement s = con.createStatement()) {
			// Every usage row is cleared, for all projects, so a count of zero shows this run
			// wrote nothing rather than leaving older rows.
			s.executeUpdate("delete from skdusage");
		}

		// the instance the server started from the cron task tables (SCHEDULERUSAGE / USAGE)
		SchedulerUsageCronTask task = (SchedulerUsageCronTask) MXServer.getMXServer().getCronTask("SCHEDULERUSAGE", "USAGE");
		task.cronAction();

		assertEquals(0, usageRows(con).size());
	}
}
