/*
 * Tests the SCHEDULER service's large-schedule load of project 101 and the ActivityMaxDataManager
 * that pages, filters, sorts, counts, stages and commits its activities. Each test starts a fresh
 * server and loads the schedule through loadScheduleMax with a callback that does nothing, then
 * waits on the returned future. Several tests first change the database through plain JDBC and
 * read the staging table skdactivity back the same way. The failure tests wrap the server and its
 * DB manager in Mockito spies, so they can check afterwards which connections were freed and which
 * statements were closed.
 */
package com.ibm.tivoli.maximo.skd.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.skd.max.model.Activity;
import com.ibm.tivoli.maximo.skd.max.model.Constraint;
import com.ibm.tivoli.maximo.skd.max.model.Filter;
import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.max.model.Sort;
import com.ibm.tivoli.maximo.skd.max.model.SortOrder;
import com.ibm.tivoli.maximo.skd.max.service.ActivityMaxDataManager;
import com.ibm.tivoli.maximo.skd.max.service.DataSpec;
import com.ibm.tivoli.maximo.skd.max.service.Page;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.AdditionalAnswers;

import psdi.mbo.MboRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/** The large-schedule load of the shipped project SKDDEMO (101) through the SCHEDULER service. */
public class LoadScheduleMaxTest {
	private SKDAppService service;
	/**
	 * Both are filled only by watchedManager and checked by
	 * assertConnectionFreedAndStatementsClosed. JUnit creates a new instance per test, so the list
	 * starts empty each time.
	 */
	private DBManager watchedDB;
	private final List<Statement> statements = new ArrayList<Statement>();

	@Before
	public void start() throws Exception {
		FreshServer.start();
		service = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
	}

	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void pagesGiveTheWorkOrderThenItsTasksAndTheirConstraint() throws Exception {
		// get() blocks until the load finishes; a failed load surfaces as an ExecutionException,
		// as the last test shows.
		Schedule schedule = service.loadScheduleMax("101", (projectId, level) -> { }).get();

		assertEquals("SKDDEMO", schedule.getProjectName());
		assertEquals(1, schedule.getPagingManager().getPageCount());
		Page page = schedule.getPagingManager().getPage(1);
		// The items are serialized to JSON text and parsed again, so their fields can be read as
		// plain JSONObject values; item 0 is the work order.
		JSONObject wo = (JSONObject) JSONArray.parse(page.getItems().serialize()).get(0);
		assertEquals("WORKORDER_5000_BEDFORD_EAGLENA", wo.get("id"));
		assertEquals("Pump overhaul", wo.get("name"));
		// A Count of 2 equals the number of tasks fetched as its children below.
		assertEquals(2L, ((Number) wo.get("Count")).longValue());
		// The top-level page carries no constraints; the single constraint shows up only between
		// the tasks fetched as children.
		assertEquals(0, page.getConstraints().size());

		JSONArray tasks = schedule.getPagingManager().getChildren((Activity) page.getItems().get(0), true);
		JSONObject first = (JSONObject) JSONArray.parse(tasks.serialize()).get(0);
		assertEquals("WORKORDER_5000-10_BEDFORD_EAGLENA", first.get("id"));
		assertEquals("WORKORDER_5000_BEDFORD_EAGLENA", first.get("_PARENTID"));
		assertEquals(2, tasks.size());
		JSONArray constraints = schedule.getPagingManager().getConstraints(tasks);
		assertEquals(1, constraints.size());
		Constraint c = (Constraint) constraints.get(0);
		assertEquals("WORKORDER_5000-10_BEDFORD_EAGLENA", c.getFromActivity().getID());
		assertEquals("WORKORDER_5000-20_BEDFORD_EAGLENA", c.getToActivity().getID());
		assertEquals("END_START", c.getTypeForPersistence());
	}

	/** Without the parent-only limit every row is counted, as every row is loaded. */
	@Test
	public void allRowsAreCountedAsTheyAreLoaded() throws Exception {
		Schedule schedule = service.loadScheduleMax("101", (projectId, level) -> { }).get();
		DataSpec spec = schedule.getPagingManager().getDataSpec();
		ActivityMaxDataManager activities = new ActivityMaxDataManager(MXServer.getMXServer());

		// Page 0 loaded with false returns all three rows, the work order and its two tasks, and
		// the row count agrees with it.
		assertEquals(3, activities.loadDataObjects(schedule, spec, 0L, false).size());
		assertEquals(3, activities.getRowCount(schedule, spec, false));
	}

	/** A filter on a column the scheduler's property map does not name is counted on the activity's own column. */
	@Test
	public void rowCountFiltersOnAColumnOutsideThePropertyMap() throws Exception {
		Schedule schedule = service.loadScheduleMax("101", (projectId, level) -> { }).get();
		// The spec reuses the loaded columns and has one filter, no sorts and a page size of 50.
		DataSpec spec = new DataSpec("WORKORDER", schedule.getPagingManager().getDataSpec().getColumns(),
				Arrays.asList(new Filter("NAME", Filter.Operation.Equals, "Pump overhaul")), null, 50);

		assertEquals(1, new ActivityMaxDataManager(MXServer.getMXServer()).getRowCount(schedule, spec, false));
	}

	/** A filter on a column that has no database column binds no value, so the next filter still applies. */
	@Test
	public void aFilterWithoutADatabaseColumnLeavesTheOtherFiltersBound() throws Exception {
		Schedule schedule = service.loadScheduleMax("101", (projectId, level) -> { }).get();
		// Only the NAME filter narrows the result; the paged load, the child fetch under parent
		// 5000 and the count each yield the single row named Replace seals.
		DataSpec spec = new DataSpec("WORKORDER", schedule.getPagingManager().getDataSpec().getColumns(),
				Arrays.asList(new Filter("WONUM", Filter.Operation.Equals, "5000-10"),
						new Filter("NAME", Filter.Operation.Equals, "Replace seals")), null, 50);
		ActivityMaxDataManager activities = new ActivityMaxDataManager(MXServer.getMXServer());

		JSONArray rows = activities.loadDataObjects(schedule, spec, 0L, false);
		assertEquals(1, rows.size());
		assertEquals("Replace seals", ((Activity) rows.get(0)).getName());
		JSONArray children = activities.fetchChildren(schedule, spec, "5000", 0L, 1);
		assertEquals(1, children.size());
		assertEquals("Replace seals", ((Activity) children.get(0)).getName());
		assertEquals(1, activities.getRowCount(schedule, spec, false));
	}

	/** A sort column that has no database column is left out of the ORDER BY, also when it is the last or only one. */
	@Test
	public void anUnresolvedLastSortColumnIsLeftOut() throws Exception {
		Schedule schedule = service.loadScheduleMax("101", (projectId, level) -> { }).get();
		// The sorts are wrapped in a mutable list so that the first one can be removed later.
		DataSpec spec = new DataSpec("WORKORDER", schedule.getPagingManager().getDataSpec().getColumns(), null,
				new ArrayList<Sort>(Arrays.asList(new Sort("NAME", SortOrder.DESCENDING), new Sort("WONUM", SortOrder.ASCENDING))), 50);

		ActivityMaxDataManager activities = new ActivityMaxDataManager(MXServer.getMXServer());

		JSONArray rows = activities.loadDataObjects(schedule, spec, 0L, false);
		assertEquals(3, rows.size());
		// Descending by name orders the rows Replace seals, Pump overhaul, Drain and isolate; the
		// first and last are checked.
		assertEquals("Replace seals", ((Activity) rows.get(0)).getName());
		assertEquals("Drain and isolate", ((Activity) rows.get(2)).getName());
		// Leaves WONUM as the only sort, and so the last one, and the load must still return all
		// three rows.
		spec.getSorts().remove(0);
		assertEquals(3, activities.loadDataObjects(schedule, spec, 0L, false).size());
	}

	/** The rows are numbered in the sort order, so each page holds the rows of its place in that order. */
	@Test
	public void sortedPagesFollowTheSortOrder() throws Exception {
		Schedule schedule = service.loadScheduleMax("101", (projectId, level) -> { }).get();
		DataSpec spec = new DataSpec("WORKORDER", schedule.getPagingManager().getDataSpec().getColumns(), null,
				Arrays.asList(new Sort("PCPHYS", SortOrder.ASCENDING), new Sort("NAME", SortOrder.ASCENDING)), 1);
		ActivityMaxDataManager activities = new ActivityMaxDataManager(MXServer.getMXServer());

		String[] names = { "Drain and isolate", "Pump overhaul", "Replace seals" };
		for (int i = 0; i < names.length; i++) {
			JSONArray page = activities.loadDataObjects(schedule, spec, Long.valueOf(i), false);
			assertEquals(1, page.size());
			assertEquals(names[i], ((Activity) page.get(0)).getName());
		}
	}

	/** Committing one project's changes leaves another project's uncommitted activities marked modified. */
	@Test
	public void commitClearsTheModifiedFlagsOfItsOwnProjectOnly() throws Exception {
		Schedule schedule = service.loadScheduleMax("101", (projectId, level) -> { }).get();
		Connection con = MXServer.getMXServer().getDBManager().getConnection(MXServer.getMXServer().getSystemUserInfo().getConnectionKey());
		try (Statement s = con.createStatement()) {
			// Exactly one staged row in project 101 is marked modified.
			assertEquals(1, s.executeUpdate("update skdactivity set modified = 1 where skdprojectid = 101 and objectid = 5010"));
			// A modified row in another project, 103, which the commit of project 101 must leave
			// marked.
			s.executeUpdate("insert into skdactivity (skdprojectid, id, objectname, objectid, modified) values (103, 'WORKORDER_5020_BEDFORD_EAGLENA', 'WORKORDER', 5020, 1)");
		}

		MboRemote project = schedule.getProjectMbo();
		// A null selection commits all of the project's modified activities.
		new ActivityMaxDataManager(MXServer.getMXServer()).commitChanges(project, project.getMboSet("SKDACTIVITY"), null);

		try (Statement s = con.createStatement();
				ResultSet rs = s.executeQuery("select skdprojectid from skdactivity where modified = 1")) {
			// The only row still modified must be project 103's.
			assertTrue(rs.next());
			assertEquals(103, rs.getLong(1));
			assertFalse(rs.next());
		}
	}

	/** Committing the selected activities leaves the project's other modified activities marked. */
	@Test
	public void commitOfSelectedActivitiesKeepsTheOthersModified() throws Exception {
		Schedule schedule = service.loadScheduleMax("101", (projectId, level) -> { }).get();
		Connection con = MXServer.getMXServer().getDBManager().getConnection(MXServer.getMXServer().getSystemUserInfo().getConnectionKey());
		try (Statement s = con.createStatement()) {
			assertEquals(2, s.executeUpdate("update skdactivity set modified = 1 where skdprojectid = 101 and objectid in (5010, 5020)"));
		}

		MboRemote project = schedule.getProjectMbo();
		// Passing "5010" commits only the activity with that object id.
		new ActivityMaxDataManager(MXServer.getMXServer()).commitChanges(project, project.getMboSet("SKDACTIVITY"), "5010");

		try (Statement s = con.createStatement();
				ResultSet rs = s.executeQuery("select objectid from skdactivity where modified = 1")) {
			assertTrue(rs.next());
			assertEquals(5020, rs.getLong(1));
			assertFalse(rs.next());
		}
	}

	/** A work order moved a day later without its tasks moves its tasks a day later too (its move comes in hours). */
	@Test
	public void aMovedWorkOrderMovesItsTasksByItsMove() throws Exception {
		Schedule schedule = service.loadScheduleMax("101", (projectId, level) -> { }).get();
		ActivityMaxDataManager activities = new ActivityMaxDataManager(MXServer.getMXServer());
		Activity wo = (Activity) schedule.getPagingManager().getPage(1).getItems().get(0);
		// The work order is shifted by one day; the _STARTTIME_DIFF of 24 gives the same move in
		// hours.
		wo.setTimeInterval(new Date(wo.getStartTime().getTime() + DAY), new Date(wo.getEndTime().getTime() + DAY));
		wo.setProperty("_STARTTIME_DIFF", Double.valueOf(24));

		activities.processChanges(schedule.getProjectMbo(), Arrays.asList(wo));

		// The staged starts of both tasks are expected one day later as well.
		assertEquals(Timestamp.valueOf("2026-12-15 08:00:00"), stagedStart(5010));
		assertEquals(Timestamp.valueOf("2026-12-15 10:00:00"), stagedStart(5020));
	}

	/** Two work orders moved by different amounts without their tasks move each one's tasks by its own amount. */
	@Test
	public void eachMovedWorkOrderMovesItsOwnTasksByItsOwnMove() throws Exception {
		Connection con = MXServer.getMXServer().getDBManager().getConnection(MXServer.getMXServer().getSystemUserInfo().getConnectionKey());
		try (Statement s = con.createStatement()) {
			// Adds work order 6000 with one task, 6010, which starts 1 h after its parent.
			s.executeUpdate("insert into workorder (workorderid, wonum, parent, taskid, istask, description, status, siteid, orgid, schedstart, schedfinish, estdur) values "
					+ "(6000, '6000', null, null, 0, 'Fan overhaul', 'APPR', 'BEDFORD', 'EAGLENA', TIMESTAMP '2026-12-14 08:00:00', TIMESTAMP '2026-12-14 12:00:00', 4), "
					+ "(6010, '6000-10', '6000', 10, 1, 'Replace belt', 'APPR', 'BEDFORD', 'EAGLENA', TIMESTAMP '2026-12-14 09:00:00', TIMESTAMP '2026-12-14 11:00:00', 2)");
			// Each wonum is its own ancestor at level 0, and 6000-10 lies under 6000 at level 1,
			// forming the parent–task hierarchy.
			s.executeUpdate("insert into woancestor (wonum, ancestor, hierarchylevels, siteid, orgid) values ('6000', '6000', 0, 'BEDFORD', 'EAGLENA'), "
					+ "('6000-10', '6000-10', 0, 'BEDFORD', 'EAGLENA'), ('6000-10', '6000', 1, 'BEDFORD', 'EAGLENA')");
			// Widens the project's query so that 6000 and its task load too; doubled quotes escape
			// the quotes inside the SQL string literal.
			s.executeUpdate("update skdquery set whereclause = 'wonum in (''5000'', ''5000-10'', ''5000-20'', ''6000'', ''6000-10'') and siteid = ''BEDFORD''' where skdqueryid = 1");
		}
		Schedule schedule = service.loadScheduleMax("101", (projectId, level) -> { }).get();
		List<Activity> moved = new ArrayList<Activity>();
		for (Object o : schedule.getPagingManager().getPage(1).getItems()) {
			Activity wo = (Activity) o;
			// Pump overhaul moves 1 day (24 h) and the other work order 2 days (48 h).
			int days = "Pump overhaul".equals(wo.getName()) ? 1 : 2;
			wo.setTimeInterval(new Date(wo.getStartTime().getTime() + days * DAY), new Date(wo.getEndTime().getTime() + days * DAY));
			wo.setProperty("_STARTTIME_DIFF", Double.valueOf(days * 24));
			moved.add(wo);
		}
		assertEquals(2, moved.size());

		new ActivityMaxDataManager(MXServer.getMXServer()).processChanges(schedule.getProjectMbo(), moved);

		assertEquals(Timestamp.valueOf("2026-12-15 08:00:00"), stagedStart(5010));
		// Task 6010 moved by its own parent's two days, not by the one day of the other work
		// order.
		assertEquals(Timestamp.valueOf("2026-12-16 09:00:00"), stagedStart(6010));
	}

	/**
	 * One day in milliseconds: 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * Reads the staged start of the object id in project 101, failing if there is no row.
	 */
	private Timestamp stagedStart(long objectId) throws Exception {
		Connection con = MXServer.getMXServer().getDBManager().getConnection(MXServer.getMXServer().getSystemUserInfo().getConnectionKey());
		try (Statement s = con.createStatement();
				ResultSet rs = s.executeQuery("select starttime from skdactivity where skdprojectid = 101 and objectid = " + objectId)) {
			assertTrue(rs.next());
			return rs.getTimestamp(1);
		}
	}

	/** A commit whose work order update fails frees its connection and closes its statement. */
	@Test
	public void aFailingCommitFreesItsConnection() throws Exception {
		Schedule schedule = service.loadScheduleMax("101", (projectId, level) -> { }).get();
		Connection con = MXServer.getMXServer().getDBManager().getConnection(MXServer.getMXServer().getSystemUserInfo().getConnectionKey());
		try (Statement s = con.createStatement()) {
			// longer than the work order's estimated duration can hold
			assertEquals(1, s.executeUpdate("update skdactivity set modified = 1, duration = 1000000 where skdprojectid = 101 and objectid = 5010"));
		}

		MboRemote project = schedule.getProjectMbo();
		try {
			// Goes through the watched manager so the connection and statements can be checked
			// after the exception.
			watchedManager().commitChanges(project, project.getMboSet("SKDACTIVITY"), null);
			fail("the commit of a duration the work order cannot hold succeeded");
		} catch (MXApplicationException e) {
			assertEquals("failedtosaveactivities", e.getErrorKey());
		}
		assertConnectionFreedAndStatementsClosed();
	}

	/** A change whose staging update fails frees the connection and closes the update's statement. */
	@Test
	public void aFailingChangeUpdateFreesItsConnection() throws Exception {
		Schedule schedule = service.loadScheduleMax("101", (projectId, level) -> { }).get();
		DataSpec spec = schedule.getPagingManager().getDataSpec();
		// Row 1 of the loaded rows is one of the tasks.
		Activity task = (Activity) new ActivityMaxDataManager(MXServer.getMXServer()).loadDataObjects(schedule, spec, 0L, false).get(1);
		// more than the staged percent complete can hold
		task.put("PCPHYS", Integer.valueOf(1000000000));

		try {
			watchedManager().processChanges(schedule.getProjectMbo(), Arrays.asList(task));
			fail("the update of a percentage the staging table cannot hold succeeded");
		} catch (MXApplicationException e) {
			assertEquals("failedtosaveinitactivities", e.getErrorKey());
		}
		assertConnectionFreedAndStatementsClosed();
	}

	private void assertConnectionFreedAndStatementsClosed() throws Exception {
		// Mockito's default verification requires freeConnection to have been called exactly once.
		verify(watchedDB).freeConnection(any());
		// A non-empty list shows the statements really went through the watched connection.
		assertFalse(statements.isEmpty());
		for (Statement s : statements) {
			assertTrue(s.isClosed());
		}
	}

	/** The data manager on this server, with the connections it frees and the statements it makes watched. */
	private ActivityMaxDataManager watchedManager() throws Exception {
		// The spied server returns the spied DB manager, so the data manager built on it gets its
		// connections from there.
		MXServer server = spy(MXServer.getMXServer());
		watchedDB = spy(server.getDBManager());
		doReturn(watchedDB).when(server).getDBManager();
		// Each connection comes from the real getConnection and is wrapped in a mock that forwards
		// every call to it. Only the no-argument createStatement is intercepted: it creates the
		// statement on the real connection and records it.
		doAnswer(invocation -> {
			Connection real = (Connection) invocation.callRealMethod();
			Connection watched = mock(Connection.class, AdditionalAnswers.delegatesTo(real));
			doAnswer(created -> {
				Statement s = real.createStatement();
				statements.add(s);
				return s;
			}).when(watched).createStatement();
			return watched;
		}).when(watchedDB).getConnection(any());
		return new ActivityMaxDataManager(server);
	}

	@Test
	public void anUnknownProjectIsRefused() throws Exception {
		try {
			// Project 999 does not exist; the future fails with a SchedulerException whose key is
			// projectnotfound.
			service.loadScheduleMax("999", (projectId, level) -> { }).get();
			fail("loaded a project that does not exist");
		} catch (ExecutionException e) {
			assertTrue(e.getCause() instanceof SchedulerException);
			assertEquals("projectnotfound", ((SchedulerException) e.getCause()).getErrorKey());
		}
	}
}
