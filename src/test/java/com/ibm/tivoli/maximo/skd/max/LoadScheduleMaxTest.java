package com.ibm.tivoli.maximo.skd.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.skd.max.model.Activity;
import com.ibm.tivoli.maximo.skd.max.model.Constraint;
import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.max.service.ActivityMaxDataManager;
import com.ibm.tivoli.maximo.skd.max.service.DataSpec;
import com.ibm.tivoli.maximo.skd.max.service.Page;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import java.util.concurrent.ExecutionException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.server.FreshServer;
import psdi.server.MXServer;

/** The large-schedule load of the shipped project SKDDEMO (101) through the SCHEDULER service. */
public class LoadScheduleMaxTest {
	private SKDAppService service;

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
		Schedule schedule = service.loadScheduleMax("101", (projectId, level) -> { }).get();

		assertEquals("SKDDEMO", schedule.getProjectName());
		assertEquals(1, schedule.getPagingManager().getPageCount());
		Page page = schedule.getPagingManager().getPage(1);
		JSONObject wo = (JSONObject) JSONArray.parse(page.getItems().serialize()).get(0);
		assertEquals("WORKORDER_5000_BEDFORD_EAGLENA", wo.get("id"));
		assertEquals("Pump overhaul", wo.get("name"));
		assertEquals(2L, ((Number) wo.get("Count")).longValue());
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

		assertEquals(3, activities.loadDataObjects(schedule, spec, 0L, false).size());
		assertEquals(3, activities.getRowCount(schedule, spec, false));
	}

	@Test
	public void anUnknownProjectIsRefused() throws Exception {
		try {
			service.loadScheduleMax("999", (projectId, level) -> { }).get();
			fail("loaded a project that does not exist");
		} catch (ExecutionException e) {
			assertTrue(e.getCause() instanceof SchedulerException);
			assertEquals("projectnotfound", ((SchedulerException) e.getCause()).getErrorKey());
		}
	}
}
