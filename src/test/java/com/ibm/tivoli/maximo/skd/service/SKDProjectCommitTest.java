/*
 * Checks that changes saved to the staging tables of the COMPRESSOR project reach the work-order
 * tables only through commitModifiedModelChanges. The cases are a moved task with a new task
 * relation, a commit that fails and is retried, and optimizer allocations turned into work-order
 * dates and a labor assignment. start builds the project with CompressorProject and loads its
 * model, which saveMoveOfTask10 edits and saves through an SKDAppServiceBean. Each test then
 * commits and reads the results back with CompressorProject.query.
 */
package com.ibm.tivoli.maximo.skd.service;

import static com.ibm.tivoli.maximo.skd.service.CompressorProject.query;
import static com.ibm.tivoli.maximo.skd.service.CompressorProject.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.tivoli.maximo.optimization.adapter.OptimizationModelAdapterOutputDataContext;
import com.ibm.tivoli.maximo.optimization.service.OptimizationOutputProcessParameters;
import com.ibm.tivoli.maximo.skd.model.ActivityChange;
import com.ibm.tivoli.maximo.skd.model.ConstraintChange;
import com.ibm.tivoli.maximo.skd.model.GanttModelChanges;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXConstraint;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.optimization.workassignment765.ScheduleAssignmentAdapter;

import ilog.odm.datasvc.IloRow;
import ilog.odm.datasvc.IloTable;
import ilog.views.gantt.IlvConstraintType;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXException;

/** SAVE then COMMIT of the compressor project's changes: work order dates, task relations, assignments. */
public class SKDProjectCommitTest {
	/**
	 * Activity ids of the three tasks: the object name, wonum, site and organization, joined by
	 * underscores.
	 */
	private static final String TASK10 = "WORKORDER_6000-10_BEDFORD_EAGLENA";
	private static final String TASK20 = "WORKORDER_6000-20_BEDFORD_EAGLENA";
	private static final String TASK30 = "WORKORDER_6000-30_BEDFORD_EAGLENA";

	private UserInfo ui;
	private SKDAppService service;
	/**
	 * Loaded once per test in start; saveMoveOfTask10 edits its activities in place.
	 */
	private MXGanttModel model;

	@Before
	public void start() throws Exception {
		CompressorProject.start();
		ui = MXServer.getMXServer().getSystemUserInfo();
		service = CompressorProject.service();
		model = service.getFutureModel(ui, CompressorProject.ID).get();
	}

	@After
	public void stop() {
		FreshServer.stop();
	}

	/**
	 * Moves 6000-10 one day earlier, to 14 Dec 08:00-11:00, keeping its 3 hours, and when asked
	 * also adds an END_START link from 6000-10 to 6000-30. Both go into one GanttModelChanges for
	 * project 201 and are saved, not committed.
	 */
	private void saveMoveOfTask10(boolean withNewDependency) throws Exception {
		GanttModelChanges changes = new GanttModelChanges();
		changes.setProjectId(CompressorProject.ID);
		MXActivity task10 = (MXActivity) model.getActivityForId(TASK10);
		task10.setTimeInterval(Timestamp.valueOf("2026-12-14 08:00:00"), Timestamp.valueOf("2026-12-14 11:00:00"));
		task10.setProperty("_UNCOMMITTED", Boolean.TRUE);
		ActivityChange move = new ActivityChange();
		move.setActivity(task10);
		changes.addActivityChange(move);
		if (withNewDependency) {
			MXConstraint link = new MXConstraint(task10, (MXActivity) model.getActivityForId(TASK30), IlvConstraintType.END_START);
			// The OPERATION property marks the constraint as newly inserted, which the commit
			// turns into a new wotaskrelation row.
			link.setProperty("OPERATION", "CONSTRAINTINSERTED");
			changes.addConstraintChange(new ConstraintChange(link));
		}
		SKDAppServiceBean bean = service.getSKDAppServiceBean(ui);
		bean.addModelChanges(changes);
		bean.saveModelChanges();
	}

	@Test
	public void commitWritesTheMovedTaskAndTheNewDependency() throws Exception {
		saveMoveOfTask10(true);
		service.commitModifiedModelChanges(ui, CompressorProject.ID);

		assertEquals(Timestamp.valueOf("2026-12-14 08:00:00"), query("select schedstart from workorder where workorderid = 6010"));
		assertEquals(Timestamp.valueOf("2026-12-14 11:00:00"), query("select schedfinish from workorder where workorderid = 6010"));
		// The new link is written as an FS relation with 6000-10 as the predecessor of 6000-30,
		// and no skdconstraint row of the project stays modified.
		assertEquals("FS 6000-10", query("select reltype || ' ' || predrefwonum from wotaskrelation where wonum = '6000-30' and predrefwonum = '6000-10'"));
		assertEquals(0L, ((Number) query("select count(*) from skdconstraint where skdprojectid = 201 and modified = 1")).longValue());
	}

	@Test
	public void failedCommitLeavesTheStagedChangesToCommitAgain() throws Exception {
		saveMoveOfTask10(true);
		// The check rejects a schedstart before 15 Dec for work order 6010, which the move to 14
		// Dec breaks, so the commit throws an MXException.
		sql("alter table workorder add constraint wo_plan_window check (workorderid <> 6010 or schedstart >= timestamp '2026-12-15 00:00:00')");
		try {
			service.commitModifiedModelChanges(ui, CompressorProject.ID);
			fail();
		} catch (MXException expected) {
		}
		// After the failure the activity is still modified and the relation was not written
		// either, so the commit leaves no half-written result and the same staged changes can be
		// committed again.
		assertEquals(1, ((Number) query("select modified from skdactivity where skdprojectid = 201 and id = '" + TASK10 + "'")).intValue());
		assertEquals(0L, ((Number) query("select count(*) from wotaskrelation where wonum = '6000-30' and predrefwonum = '6000-10'")).longValue());

		// Dropping the check lets the retry write both the work order dates and the relation.
		sql("alter table workorder drop constraint wo_plan_window");
		service.commitModifiedModelChanges(ui, CompressorProject.ID);
		assertEquals(Timestamp.valueOf("2026-12-14 08:00:00"), query("select schedstart from workorder where workorderid = 6010"));
		assertEquals(1L, ((Number) query("select count(*) from wotaskrelation where wonum = '6000-30' and predrefwonum = '6000-10'")).longValue());
	}

	/**
	 * The optimizer gave task 6000-20 (10 h, planned MECH 602) to WILSON in two slices over two days: the work order
	 * spans both slices and WILSON's assignment starts with the first.
	 */
	@Test
	public void slicesOfATaskCommitAsOneWorkOrderAndTheLaborAsAnAssignment() throws Exception {
		// The allocations are put into the optimizer's output table as if a run had produced them,
		// and ScheduleAssignmentAdapter then reads them as output.
		OptimizationModelAdapterOutputDataContext out = new OptimizationModelAdapterOutputDataContext(
				MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey()), ui);
		IloTable allocations = out.getScenarioRepositoryTable("app.AllocationOutput");
		// Slice 1 is the whole 15 Dec DAY shift (8 h) and slice 2 is 16 Dec 08:00-10:00 (2 h),
		// together the 10 h the task needs. The dates are written month/day/year with a
		// milliseconds field.
		String[][] slices = { { "1", "12/15/2026 08:00:00 000", "12/15/2026 16:00:00 000" }, { "2", "12/16/2026 08:00:00 000", "12/16/2026 10:00:00 000" } };
		for (String[] slice : slices) {
			IloRow row = allocations.makeNewRow();
			row.setValue("Taskname", TASK20);
			row.setIntValue("TaskSliceId", Integer.parseInt(slice[0]));
			// 602 is the wplaborid of the MECH line planned on 6000-20, which ties the slices to
			// that requirement.
			row.setValue("RequirementId", "602");
			row.setValue("ResourceType", "LABOR");
			row.setValue("Laborcode", "WILSON");
			row.setValue("StartTimeDate", slice[1]);
			row.setValue("EndTimeDate", slice[2]);
			allocations.addRow(row);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("PROJECTID", CompressorProject.ID);
		params.put("SKDODMERUNID", "1");
		// The adapter takes in the allocations for project 201, and the commit below writes what
		// it produced.
		new ScheduleAssignmentAdapter().processOutputData(out, new OptimizationOutputProcessParameters(ui, params));

		service.commitModifiedModelChanges(ui, CompressorProject.ID);

		// The start comes from slice 1 and the finish from slice 2: 15 Dec 08:00 to 16 Dec 10:00.
		assertEquals(Timestamp.valueOf("2026-12-15 08:00:00"), query("select schedstart from workorder where workorderid = 6020"));
		assertEquals(Timestamp.valueOf("2026-12-16 10:00:00"), query("select schedfinish from workorder where workorderid = 6020"));
		// The row's fields are concatenated into one string, so a single assertion checks the
		// labor, the craft, the 10 hours of both slices, the status and the start of the first
		// slice.
		assertEquals("WILSON MECH 10 ASSIGNED 2026-12-15 08:00:00", query("select laborcode || ' ' || craft || ' ' || cast(laborhrs as integer) || ' ' || status || ' ' || "
				+ "formatdatetime(scheduledate, 'yyyy-MM-dd HH:mm:ss') from assignment where wonum = '6000-20'"));
	}
}
