/*
 * Checks that the optimizer's allocation rows, written through the work assignment adapter, change
 * the staged activities and reservations of project 101. Each test starts a fresh server and
 * builds and waits for the project's future model so the staging rows exist. It then fills the
 * AllocationOutput table of an output context bound to the test's connection, runs
 * processOutputData with PROJECTID 101, and reads the staging tables back over the same
 * connection. The three cases cover a single slice that moves its activity, a second slice that
 * becomes a new activity, and crew reservations that must keep each slice's own crew type.
 */
package com.ibm.tivoli.maximo.skd.optimization.workassignment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.maximo.optimization.adapter.OptimizationModelAdapterOutputDataContext;
import com.ibm.tivoli.maximo.optimization.service.OptimizationOutputProcessParameters;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;

import ilog.odm.datasvc.IloRow;
import ilog.odm.datasvc.IloTable;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/**
 * The work assignment adapter writes the optimizer's allocations back to the staging tables of the shipped
 * project SKDDEMO (101).
 */
public class ScheduleAssignmentAdapterTest {

	/**
	 * Runs after every test, even a failing one, so no server started by one test is still running
	 * when the next begins.
	 */
	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void allocatedTaskSliceMovesItsActivity() throws Exception {
		FreshServer.start();
		UserInfo ui = MXServer.getMXServer().getSystemUserInfo();
		((SKDAppService) MXServer.getMXServer().lookup("SCHEDULER")).getFutureModel(ui, "101").get();
		Connection con = MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey());
		// The context uses the same connection the assertions query, so the adapter's writes are
		// read back through it.
		OptimizationModelAdapterOutputDataContext out = new OptimizationModelAdapterOutputDataContext(con, ui);
		IloTable allocations = out.getScenarioRepositoryTable("app.AllocationOutput");
		IloRow row = allocations.makeNewRow();
		row.setValue("Taskname", "WORKORDER_5000-10_BEDFORD_EAGLENA");
		row.setIntValue("TaskSliceId", 1);
		// An empty RequirementId gives the slice no labor requirement; the task name is the
		// activity id the staged row carries for work order 5000-10.
		row.setValue("RequirementId", "");
		// Times are month/day/year with 24-hour clock and a trailing three-digit millisecond
		// field; the assertions expect the same wall-clock times back as Timestamp values.
		row.setValue("StartTimeDate", "12/16/2026 09:00:00 000");
		row.setValue("EndTimeDate", "12/16/2026 11:30:00 000");
		allocations.addRow(row);

		new ScheduleAssignmentAdapter().processOutputData(out,
				new OptimizationOutputProcessParameters(ui, Collections.singletonMap("PROJECTID", "101")));

		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery(
				"select starttime, endtime, duration, modified from skdactivity where skdprojectid = 101 and objectid = 5010")) {
			rs.next();
			assertEquals(Timestamp.valueOf("2026-12-16 09:00:00"), rs.getTimestamp(1));
			assertEquals(Timestamp.valueOf("2026-12-16 11:30:00"), rs.getTimestamp(2));
			// Duration is in hours: 09:00 to 11:30 gives 2.5, checked with zero tolerance.
			assertEquals(2.5, rs.getDouble(3), 0.0);
			assertEquals(1, rs.getInt(4));
		}
	}

	/**
	 * Task 5000-10 comes back in two slices with no labor requirement: the first moves the activity, the second becomes an
	 * activity of its own.
	 */
	@Test
	public void secondSliceWithoutRequirementBecomesItsOwnActivity() throws Exception {
		FreshServer.start();
		UserInfo ui = MXServer.getMXServer().getSystemUserInfo();
		((SKDAppService) MXServer.getMXServer().lookup("SCHEDULER")).getFutureModel(ui, "101").get();
		Connection con = MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey());
		OptimizationModelAdapterOutputDataContext out = new OptimizationModelAdapterOutputDataContext(con, ui);
		IloTable allocations = out.getScenarioRepositoryTable("app.AllocationOutput");
		// Each entry holds slice id, start and end: slice 1 runs 09:00 to 10:00 and slice 2 runs
		// 13:00 to 14:00.
		String[][] slices = { { "1", "12/16/2026 09:00:00 000", "12/16/2026 10:00:00 000" }, { "2", "12/16/2026 13:00:00 000", "12/16/2026 14:00:00 000" } };
		for (String[] slice : slices) {
			IloRow row = allocations.makeNewRow();
			row.setValue("Taskname", "WORKORDER_5000-10_BEDFORD_EAGLENA");
			row.setIntValue("TaskSliceId", Integer.parseInt(slice[0]));
			row.setValue("RequirementId", "");
			row.setValue("StartTimeDate", slice[1]);
			row.setValue("EndTimeDate", slice[2]);
			allocations.addRow(row);
		}

		new ScheduleAssignmentAdapter().processOutputData(out,
				new OptimizationOutputProcessParameters(ui, Collections.singletonMap("PROJECTID", "101")));

		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery(
				"select id, endtime from skdactivity where skdprojectid = 101 and objectid = 5010 order by starttime")) {
			rs.next();
			assertEquals("WORKORDER_5000-10_BEDFORD_EAGLENA", rs.getString(1));
			assertTrue(rs.next());
			// The new activity takes the task name plus the suffix _1, and its end time 14:00
			// comes from slice 2.
			assertEquals("WORKORDER_5000-10_BEDFORD_EAGLENA_1", rs.getString(1));
			assertEquals(Timestamp.valueOf("2026-12-16 14:00:00"), rs.getTimestamp(2));
		}
	}

	/**
	 * Crew C1 takes task 5000-20 from crew type T1; task 5000-10 already holds crew C2 of type T2 and comes back in two
	 * slices: the second slice's reservation goes to C2 of its own type, not of the type the task before it found.
	 */
	@Test
	public void laterSliceKeepsItsOwnCrewType() throws Exception {
		FreshServer.start();
		UserInfo ui = MXServer.getMXServer().getSystemUserInfo();
		((SKDAppService) MXServer.getMXServer().lookup("SCHEDULER")).getFutureModel(ui, "101").get();
		Connection con = MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey());
		try (Statement s = con.createStatement()) {
			// Each crew row carries its crew type as parentid: C1 sits under AMCREWT_T1_EAGLENA
			// and C2 under AMCREWT_T2_EAGLENA.
			s.executeUpdate("insert into skdresource (id, parentid, name, skdprojectid, objectname, refobjname, objectid) values"
					+ " ('C1_T1_EAGLENA', 'AMCREWT_T1_EAGLENA', 'C1', 101, 'AMCREW', 'AMCREW', 1),"
					+ " ('C2_T2_EAGLENA', 'AMCREWT_T2_EAGLENA', 'C2', 101, 'AMCREW', 'AMCREW', 2)");
			// Reservation 2 points at crew type T1 itself and is left for the adapter to fill with
			// a crew, while reservation 1 already holds crew C2.
			s.executeUpdate("update skdreservation set skdresourceid = 'AMCREWT_T1_EAGLENA' where skdprojectid = 101 and objectid = 2");
			s.executeUpdate("update skdreservation set skdresourceid = 'C2_T2_EAGLENA' where skdprojectid = 101 and objectid = 1");
		}
		OptimizationModelAdapterOutputDataContext out = new OptimizationModelAdapterOutputDataContext(con, ui);
		IloTable allocations = out.getScenarioRepositoryTable("app.AllocationOutput");
		// Columns are task, slice id, requirement id, crew code, start and end; the 5000-20 row
		// comes first, so a type carried over from it would show on the later 5000-10 slice.
		String[][] rows = { { "WORKORDER_5000-20_BEDFORD_EAGLENA", "1", "2", "C1", "12/16/2026 08:00:00 000", "12/16/2026 09:00:00 000" },
				{ "WORKORDER_5000-10_BEDFORD_EAGLENA", "1", "1", "C2", "12/16/2026 09:00:00 000", "12/16/2026 10:00:00 000" },
				{ "WORKORDER_5000-10_BEDFORD_EAGLENA", "2", "1", "C2", "12/16/2026 13:00:00 000", "12/16/2026 14:00:00 000" } };
		for (String[] r : rows) {
			IloRow row = allocations.makeNewRow();
			row.setValue("Taskname", r[0]);
			row.setIntValue("TaskSliceId", Integer.parseInt(r[1]));
			row.setValue("RequirementId", r[2]);
			row.setValue("ResourceType", "CREW");
			row.setValue("Laborcode", r[3]);
			row.setValue("StartTimeDate", r[4]);
			row.setValue("EndTimeDate", r[5]);
			allocations.addRow(row);
		}

		new ScheduleAssignmentAdapter().processOutputData(out,
				new OptimizationOutputProcessParameters(ui, Collections.singletonMap("PROJECTID", "101")));

		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery("select skdresourceid from skdreservation"
				+ " where skdprojectid = 101 and skdactivityid in ('WORKORDER_5000-20_BEDFORD_EAGLENA', 'WORKORDER_5000-10_BEDFORD_EAGLENA_1') order by skdactivityid")) {
			rs.next();
			// The split slice stays on C2 of type T2 rather than taking a T1 crew from the row
			// before it.
			assertEquals("C2_T2_EAGLENA", rs.getString(1));
			rs.next();
			assertEquals("C1_T1_EAGLENA", rs.getString(1));
		}
	}
}
