/*
 * Tests ScheduleAssignmentAdapter on a fresh server. The first test inserts a scenario and labor
 * model parameter row for project 101 and reads the model's input parameters back. The second
 * loads the project's model, puts two solver allocation slices for one task into
 * app.AllocationOutput, and runs processOutputData. It then reads the resulting activities and
 * reservations back with SQL. Each test starts its own server, and @After stops it.
 */
package com.ibm.tivoli.maximo.skd.optimization.workassignment765;

import static org.junit.Assert.assertEquals;

import com.ibm.tivoli.maximo.optimization.adapter.OptimizationModelAdapterInputDataContext;
import com.ibm.tivoli.maximo.optimization.adapter.OptimizationModelAdapterOutputDataContext;
import com.ibm.tivoli.maximo.optimization.service.OptimizationOutputProcessParameters;
import com.ibm.tivoli.maximo.skd.optimization.SKDInputParamInfo;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;

import ilog.odm.datasvc.IloRow;
import ilog.odm.datasvc.IloTable;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/**
 * The work assignment model's settings read from the project's scenario parameters (SKDDEMO, a LABORMOD project).
 */
public class ScheduleAssignmentAdapterTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void assignTimeBufferAndPercentBufferAreKeptApart() throws Exception {
		FreshServer.start();
		UserInfo ui = MXServer.getMXServer().getSystemUserInfo();
		try (Statement s = MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey()).createStatement()) {
			// Scenario 1 belongs to project 101, and the labormodparam row below points at that
			// scenario.
			s.executeUpdate("insert into projectscenario (projectscenarioid, skdprojectid) values (1, 101)");
			// No percent buffer column is inserted, so the 5 checked below does not come from this
			// row.
			s.executeUpdate("insert into labormodparam (labormodparamid, projectscenarioid, vprioritydir, cincludepriority, cassigntimebuffer, cskdwindow) values (1, 1, 'ASCENDING', 1, 30, 1)");
		}
		OptimizationModelAdapterInputDataContext ctx = new OptimizationModelAdapterInputDataContext(
				MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey()), ui);

		SKDInputParamInfo info = (SKDInputParamInfo) new ScheduleAssignmentAdapter().getInputParameters(ctx, 101L);

		// 30 comes from cassigntimebuffer. It differs from the percent buffer's 5, which shows the
		// two values are read separately.
		assertEquals(30, info.getCAssigntimeBuffer());
		assertEquals(5, info.getCPerctBuffer());
		assertEquals(1, info.getCSkdWindow());
		assertEquals(1, info.getEnablePriorities());
	}
	/**
	 * The solver gave task 5000-10's labor requirement (planned labor 1, craft MECH) to WILSON in two slices: the first moves
	 * the activity and hands its reservation to the labor, the second becomes an activity and reservation of its own.
	 */
	@Test
	public void secondSliceOfATaskBecomesItsOwnActivity() throws Exception {
		FreshServer.start();
		UserInfo ui = MXServer.getMXServer().getSystemUserInfo();
		((SKDAppService) MXServer.getMXServer().lookup("SCHEDULER")).getFutureModel(ui, "101").get();
		Connection con = MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey());
		OptimizationModelAdapterOutputDataContext out = new OptimizationModelAdapterOutputDataContext(con, ui);
		IloTable allocations = out.getScenarioRepositoryTable("app.AllocationOutput");
		// Each slice holds a slice id, a start and an end on 12/16/2026. Slice 1 runs 09:00-10:00
		// and slice 2 runs 13:00-14:00.
		String[][] slices = { { "1", "12/16/2026 09:00:00 000", "12/16/2026 10:00:00 000" }, { "2", "12/16/2026 13:00:00 000", "12/16/2026 14:00:00 000" } };
		for (String[] slice : slices) {
			// Both rows share the task, requirement and labor; only the slice id and times differ.
			IloRow row = allocations.makeNewRow();
			row.setValue("Taskname", "WORKORDER_5000-10_BEDFORD_EAGLENA");
			row.setIntValue("TaskSliceId", Integer.parseInt(slice[0]));
			row.setValue("RequirementId", "1");
			row.setValue("ResourceType", "LABOR");
			row.setValue("Laborcode", "WILSON");
			row.setValue("StartTimeDate", slice[1]);
			row.setValue("EndTimeDate", slice[2]);
			allocations.addRow(row);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("PROJECTID", "101");
		// The run id is passed along with the project id.
		params.put("SKDODMERUNID", "1");

		new ScheduleAssignmentAdapter().processOutputData(out, new OptimizationOutputProcessParameters(ui, params));

		// Reads the task's activities ordered by start time, so the first slice's activity comes
		// first.
		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery("select id, starttime, endtime, duration, parentassignid from skdactivity"
				+ " where skdprojectid = 101 and objectid = 5010 order by starttime")) {
			rs.next();
			assertEquals("WORKORDER_5000-10_BEDFORD_EAGLENA", rs.getString(1));
			// The first activity keeps the task's id, moves to 09:00 and lasts 1.0 hour, the
			// length of slice 1.
			assertEquals(Timestamp.valueOf("2026-12-16 09:00:00"), rs.getTimestamp(2));
			assertEquals(1.0, rs.getDouble(4), 0.0);
			rs.next();
			// The second activity's id has the suffix "_1". It ends at 14:00 like slice 2, and its
			// parentassignid points back to the original activity.
			assertEquals("WORKORDER_5000-10_BEDFORD_EAGLENA_1", rs.getString(1));
			assertEquals(Timestamp.valueOf("2026-12-16 14:00:00"), rs.getTimestamp(3));
			assertEquals("WORKORDER_5000-10_BEDFORD_EAGLENA", rs.getString(5));
		}
		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery("select skdactivityid from skdreservation"
				+ " where skdprojectid = 101 and skdresourceid = 'WILSON_EAGLENA' order by skdactivityid")) {
			rs.next();
			assertEquals("WORKORDER_5000-10_BEDFORD_EAGLENA", rs.getString(1));
			rs.next();
			assertEquals("WORKORDER_5000-10_BEDFORD_EAGLENA_1", rs.getString(1));
		}
	}
}
