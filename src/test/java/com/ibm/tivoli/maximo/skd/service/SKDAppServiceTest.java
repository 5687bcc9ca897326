/*
 * Checks the SCHEDULER service on the demonstration project 101: loading its Gantt model, refusing
 * an unknown project, and the two-step write path. In that path an SKDAppServiceBean stages
 * activity changes in skdactivity with saveModelChanges, and commitModifiedModelChanges then
 * copies them to workorder. Each test starts a fresh server in start and stops it in stop, so
 * staged rows and kept models never carry over between tests. moveTask20 builds the change most
 * tests save, and queryOne reads single values back through the system user's connection.
 */
package com.ibm.tivoli.maximo.skd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.tivoli.maximo.skd.model.ActivityChange;
import com.ibm.tivoli.maximo.skd.model.GanttModelChanges;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvReservation;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/**
 * The scheduler service started from MAXSERVICE, on the shipped demonstration project SKDDEMO (101): three work
 * orders, task 5000-20 after task 5000-10.
 */
public class SKDAppServiceTest {
	/**
	 * Looked up again for each test, since each test runs on its own server.
	 */
	private SKDAppService service;
	private UserInfo ui;

	/**
	 * Runs before every test, so each test sees the shipped project data.
	 */
	@Before
	public void start() throws Exception {
		FreshServer.start();
		service = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		ui = MXServer.getMXServer().getSystemUserInfo();
	}

	@After
	public void stop() {
		FreshServer.stop();
	}

	/**
	 * Does the same single-value read as CompressorProject.query, but on the connection key of ui;
	 * returns null when the query has no row.
	 */
	private Object queryOne(String sql) throws Exception {
		Connection con = MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey());
		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	@Test
	public void projectModelHoldsTheProjectsWorkOrdersUnderTheirParents() throws Exception {
		// get() waits for the model to load; failures during the load arrive as an
		// ExecutionException, as unknownProjectIsRefused shows.
		MXGanttModel model = service.getFutureModel(ui, "101").get();

		assertEquals("SKDDEMO", model.getProjectName());
		// Activity ids are the object name, the record key, the site and the organization, joined
		// with underscores.
		MXActivity parent = (MXActivity) model.getActivityForId("WORKORDER_5000_BEDFORD_EAGLENA");
		MXActivity task10 = (MXActivity) model.getActivityForId("WORKORDER_5000-10_BEDFORD_EAGLENA");
		MXActivity task20 = (MXActivity) model.getActivityForId("WORKORDER_5000-20_BEDFORD_EAGLENA");
		// Work order 5000 hangs under a root activity whose id is WORKORDER, and both of its tasks
		// hang under 5000.
		assertEquals("WORKORDER", model.getParentActivity(parent).getID());
		assertEquals(parent, model.getParentActivity(task10));
		assertEquals(parent, model.getParentActivity(task20));
		// Task 5000-20 loads at its stored schedstart of 14 Dec 2026 10:00, before moveTask20
		// touches it.
		assertEquals(Timestamp.valueOf("2026-12-14 10:00:00").getTime(), task20.getStartTime().getTime());
		assertEquals(Long.valueOf(5020), task20.getProperty("_OBJECTID"));
		// MXDURATION is in hours, 4.0 here, which matches the 08:00-12:00 interval moveTask20
		// gives the moved task.
		assertEquals(4.0, ((Double) task20.getProperty("MXDURATION")).doubleValue(), 0.0);
		assertEquals(3L, ((Number) queryOne("select count(*) from skdactivity where skdprojectid = 101 and objectname = 'WORKORDER'")).longValue()); // work orders only: skd-seed adds a PM
		// the craft, planned-labor and task-relation managers named in skdobjectmgr
		assertEquals("Mechanic", model.getResourceForId("CRAFT_MECH_EAGLENA").getName());
		assertEquals("Electrician", model.getResourceForId("CRAFT_ELECT_EAGLENA").getName());
		// Only CRAFT_ reservations are collected and then sorted, so the assertion depends neither
		// on iteration order nor on the seeded tool reservation.
		List<String> reservations = new ArrayList<String>();
		for (Iterator<IlvReservation> it = model.reservationIterator(); it.hasNext();) {
			IlvReservation r = it.next();
			if (r.getResource().getID().startsWith("CRAFT_")) // the planned-labor ones; skd-seed adds a tool
				reservations.add(r.getActivity().getID() + "->" + r.getResource().getID());
		}
		Collections.sort(reservations);
		assertEquals("[WORKORDER_5000-10_BEDFORD_EAGLENA->CRAFT_MECH_EAGLENA, WORKORDER_5000-20_BEDFORD_EAGLENA->CRAFT_ELECT_EAGLENA]", reservations.toString());
		// The single task relation must load as one END_START constraint from 5000-10 to 5000-20;
		// hasNext() returning false proves that no other constraint was built.
		Iterator<IlvConstraint> constraints = model.constraintIterator();
		IlvConstraint c = constraints.next();
		assertEquals(task10, c.getFromActivity());
		assertEquals(task20, c.getToActivity());
		assertEquals(IlvConstraintType.END_START, c.getType());
		assertFalse(constraints.hasNext());
		// reservations the manager added uninitialized are marked initialized by the load
		assertEquals(0L, ((Number) queryOne("select count(*) from skdreservation where skdprojectid = 101 and initialized = 0")).longValue());
		// a second request is answered from the kept model
		assertTrue(model == service.getFutureModel(ui, "101").get());
	}

	/**
	 * An id with no skdproject row fails the future instead of returning an empty model.
	 */
	@Test
	public void unknownProjectIsRefused() throws Exception {
		try {
			service.getFutureModel(ui, "999").get();
			fail();
		} catch (java.util.concurrent.ExecutionException e) {
			// The SchedulerException is the cause of the ExecutionException, and its error key
			// names the failure.
			assertEquals("projectnotfound", ((SchedulerException) e.getCause()).getErrorKey());
		}
	}

	/**
	 * Moves 5000-20 from 14 Dec 10:00 to 15 Dec 08:00-12:00, keeping its 4-hour length, and marks
	 * it _UNCOMMITTED. The change is tagged with project 101, which becomes the project whose
	 * pending changes the bean holds.
	 */
	private GanttModelChanges moveTask20(MXGanttModel model) {
		MXActivity task20 = (MXActivity) model.getActivityForId("WORKORDER_5000-20_BEDFORD_EAGLENA");
		task20.setTimeInterval(Timestamp.valueOf("2026-12-15 08:00:00"), Timestamp.valueOf("2026-12-15 12:00:00"));
		task20.setProperty("_UNCOMMITTED", Boolean.TRUE);
		ActivityChange change = new ActivityChange();
		change.setActivity(task20);
		GanttModelChanges changes = new GanttModelChanges();
		changes.setProjectId("101");
		changes.addActivityChange(change);
		return changes;
	}

	/**
	 * After saveModelChanges only skdactivity holds the new start, flagged modified = 1. Workorder
	 * keeps the old 10:00 start until commitModifiedModelChanges copies the change and resets the
	 * flag to 0.
	 */
	@Test
	public void savedChangesReachTheStagingTableAndCommitWritesTheWorkOrder() throws Exception {
		MXGanttModel model = service.getFutureModel(ui, "101").get();
		SKDAppServiceBean bean = service.getSKDAppServiceBean(ui);
		bean.addModelChanges(moveTask20(model));
		bean.saveModelChanges();

		assertEquals(Timestamp.valueOf("2026-12-15 08:00:00"), queryOne("select starttime from skdactivity where skdprojectid = 101 and objectid = 5020"));
		assertEquals(1, ((Number) queryOne("select modified from skdactivity where skdprojectid = 101 and objectid = 5020")).intValue());
		assertEquals(Timestamp.valueOf("2026-12-14 10:00:00"), queryOne("select schedstart from workorder where workorderid = 5020"));

		service.commitModifiedModelChanges(ui, "101");
		assertEquals(Timestamp.valueOf("2026-12-15 08:00:00"), queryOne("select schedstart from workorder where workorderid = 5020"));
		assertEquals(Timestamp.valueOf("2026-12-15 12:00:00"), queryOne("select schedfinish from workorder where workorderid = 5020"));
		assertEquals(0, ((Number) queryOne("select modified from skdactivity where skdprojectid = 101 and objectid = 5020")).intValue());
		// Task 5000-10 was not changed, so the commit leaves its work order at 14 Dec 08:00.
		assertEquals(Timestamp.valueOf("2026-12-14 08:00:00"), queryOne("select schedstart from workorder where workorderid = 5010"));
	}

	/**
	 * A commit given a record id and an object name writes only the staged changes of that record
	 * or of its tasks; other staged rows stay modified for a later commit.
	 */
	@Test
	public void commitOfSelectedWorkOrdersWritesOnlyThemAndTheirTasks() throws Exception {
		MXGanttModel model = service.getFutureModel(ui, "101").get();
		SKDAppServiceBean bean = service.getSKDAppServiceBean(ui);
		bean.addModelChanges(moveTask20(model));
		bean.saveModelChanges();

		// 4999 is not the parent of 5020, so both the work order and the modified flag stay as
		// saved.
		service.commitModifiedModelChanges(ui, "101", "4999", "WORKORDER"); // another work order selected
		assertEquals(Timestamp.valueOf("2026-12-14 10:00:00"), queryOne("select schedstart from workorder where workorderid = 5020"));
		assertEquals(1, ((Number) queryOne("select modified from skdactivity where skdprojectid = 101 and objectid = 5020")).intValue());

		service.commitModifiedModelChanges(ui, "101", "5000", "WORKORDER"); // the parent of task 5000-20 selected
		assertEquals(Timestamp.valueOf("2026-12-15 08:00:00"), queryOne("select schedstart from workorder where workorderid = 5020"));
	}

	/**
	 * The bean holds the changes of one project at a time: adding changes of another project drops
	 * the pending ones and switches getCurrentProjectid.
	 */
	@Test
	public void changesOfAnotherProjectReplaceThePendingOnes() throws Exception {
		MXGanttModel model = service.getFutureModel(ui, "101").get();
		SKDAppServiceBean bean = service.getSKDAppServiceBean(ui);
		MXActivity task10 = (MXActivity) model.getActivityForId("WORKORDER_5000-10_BEDFORD_EAGLENA");
		task10.setTimeInterval(Timestamp.valueOf("2026-12-20 08:00:00"), Timestamp.valueOf("2026-12-20 10:00:00"));
		ActivityChange change = new ActivityChange();
		change.setActivity(task10);
		GanttModelChanges other = new GanttModelChanges();
		other.setProjectId("102");
		other.addActivityChange(change);
		// This change moves 5000-10 to 20 Dec, but only inside project 102's batch.
		bean.addModelChanges(other);
		assertEquals("102", bean.getCurrentProjectid());

		// Switching back to 101 discards the 102 batch. The save below therefore writes only the
		// move of 5020, and 5010 keeps its 14 Dec 08:00 start.
		bean.addModelChanges(moveTask20(model));
		assertEquals("101", bean.getCurrentProjectid());
		bean.saveModelChanges();

		assertEquals(Timestamp.valueOf("2026-12-15 08:00:00"), queryOne("select starttime from skdactivity where skdprojectid = 101 and objectid = 5020"));
		assertEquals(Timestamp.valueOf("2026-12-14 08:00:00"), queryOne("select starttime from skdactivity where skdprojectid = 101 and objectid = 5010"));
	}

	/**
	 * With snapshot set, neither the save nor the commit writes anything: skdactivity and
	 * workorder keep the 10:00 start, and the bean still reports pending changes.
	 */
	@Test
	public void snapshotProjectWritesNothing() throws Exception {
		MXGanttModel model = service.getFutureModel(ui, "101").get();
		Connection con = MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey());
		try (Statement s = con.createStatement()) {
			// The flag is set after the model was loaded, yet the save and commit below still
			// honour it.
			s.executeUpdate("update skdproject set snapshot = 1 where skdprojectid = 101");
		}
		SKDAppServiceBean bean = service.getSKDAppServiceBean(ui);
		bean.addModelChanges(moveTask20(model));
		bean.saveModelChanges();
		service.commitModifiedModelChanges(ui, "101");

		assertEquals(Timestamp.valueOf("2026-12-14 10:00:00"), queryOne("select starttime from skdactivity where skdprojectid = 101 and objectid = 5020"));
		assertEquals(Timestamp.valueOf("2026-12-14 10:00:00"), queryOne("select schedstart from workorder where workorderid = 5020"));
		assertTrue(bean.hasModelChanges());
	}
}
