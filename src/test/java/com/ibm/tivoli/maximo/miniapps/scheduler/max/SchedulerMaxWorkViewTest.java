/*
 * Starts a fresh server, inserts a WOSTATUS synonym row for APPR, and wires a SchedulerMaxWorkView
 * named skd_max into a schedulermax app whose main bean supplies project 101. Each test posts
 * named events through the control and parses the JSON that the control writes to a shared
 * StringWriter. The tests follow the page's own order: the pages before a page's rows, and rows
 * before their children. Loading also comes before the critical path, uploaded changes and tool
 * tips. Some tests read skdactivity directly over JDBC to check what was stored.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.MiniAppPage;
import com.ibm.tivoli.maximo.miniapps.control.MiniAppControl;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/**
 * The paged work view of a large schedule, asked through the mini-app control as the page asks it:
 * its layout; the root pages, then page 1 (the shipped project's work order as a summary row), then
 * the work order's tasks.
 */
public class SchedulerMaxWorkViewTest {
	private MiniAppControl control;
	private WebClientSession session;
	/**
	 * Receives each reply. post empties it first, so each parse sees only the latest event's
	 * output.
	 */
	private final StringWriter body = new StringWriter();
	/**
	 * The request built in setUp reads its parameters from this map. post clears the map and puts
	 * in Data only when data is given.
	 */
	private final Map<String, String> params = new HashMap<String, String>();

	/** The scheduler application's bean on project SKDDEMO (101). */
	public static class ProjectAppBean extends DataBean {
		/**
		 * Filled on the first call to getMbo and returned as is afterwards, so every call gets the
		 * same project Mbo.
		 */
		private MboRemote project;

		@Override
		public MboRemote getMbo() {
			try {
				if (project == null) {
					MboSetRemote set = MXServer.getMXServer().getMboSet("SKDPROJECT", MXServer.getMXServer().getSystemUserInfo());
					// Selects the project with id 101; getMbo(0) takes the first row of the set.
					set.setWhere("skdprojectid = 101");
					project = set.getMbo(0);
				}
				return project;
			} catch (Exception e) {
				// The override declares no checked exceptions, so any failure is rethrown wrapped
				// in an unchecked one.
				throw new IllegalStateException(e);
			}
		}
	}

	@Before
	public void setUp() throws Exception {
		FreshServer.start();
		// Runs as raw SQL on the system user's connection; the try-with-resources block closes the
		// statement.
		try (java.sql.Statement s = MXServer.getMXServer().getDBManager().getConnection(
				MXServer.getMXServer().getSystemUserInfo().getConnectionKey()).createStatement()) {
			s.executeUpdate("insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9504, 'WOSTATUS', 'APPR', 'APPR', 1)");
		}
		session = new WebClientSession();
		// The request reads from params and the response writes into body, which is what lets post
		// work.
		session.setRequest(MiniAppPage.request(null, params), MiniAppPage.response(body));
		session.setUserInfo(MXServer.getMXServer().getSystemUserInfo());
		AppInstance app = new AppInstance();
		app.setId("schedulermax");
		app.setDataBean(new ProjectAppBean());
		SchedulerMaxWorkView view = new SchedulerMaxWorkView();
		app.addDataBean("skd_max", view);
		session.setCurrentApp(app);
		control = MiniAppPage.control(session, app, "skd_max");
		// as the framework sets up a control's data source bean
		view.setCreator(control);
		view.setupBean(session);
	}

	@After
	public void stop() {
		FreshServer.stop();
	}

	/**
	 * Empties the body and params, puts in Data when given, posts the event and parses what was
	 * written. A reply that is not valid JSON makes the parse fail.
	 */
	private JSONObject post(String name, String data) throws Exception {
		body.getBuffer().setLength(0);
		params.clear();
		if (data != null)
			params.put("Data", data);
		MiniAppPage.post(control, name);
		return JSONObject.parse(body.toString());
	}

	/**
	 * Returns element i of the reply's Body array.
	 */
	private static JSONObject row(JSONObject reply, int i) {
		return (JSONObject) ((JSONArray) reply.get("Body")).get(i);
	}

	@Test
	public void layoutOfTheProject() throws Exception {
		JSONObject ui = post("async_load_gantt_project_ui", null);
		// The Cfg id is built from the project id, 101.
		assertEquals("SCHEDMAX_101", ((JSONObject) ui.get("Cfg")).get("id"));
		JSONObject gantt = (JSONObject) ((JSONArray) ui.get("RightCols")).get(0);
		assertEquals("startTime", gantt.get("GanttStart"));
		assertEquals("weeks", gantt.get("GanttZoom")); // the middle of five zoom levels
		JSONObject info = (JSONObject) ((JSONArray) ui.get("Solid")).get(0);
		// One row at 50 rows per page gives a single page.
		assertTrue(((String) info.get("INFO")).contains("1 Rows / 1 Pages / 50 Rows per Page"));
	}

	@Test
	public void pagesThenRowsThenChildren() throws Exception {
		// Page rows come first: Body holds one entry per page.
		JSONObject pages = post("async_load_gantt_pages", null);
		assertEquals(1, ((JSONArray) pages.get("Body")).size());
		assertEquals("Page 1", row(pages, 0).get("Name"));

		// Asking for id "1" loads page 1. Its first row's Items holds the work order as a WO_SUM
		// summary row.
		JSONObject page = post("async_load_gantt_page", "{\"Body\":[{\"id\":\"1\"}]}");
		JSONObject wo = (JSONObject) ((JSONArray) row(page, 0).get("Items")).get(0);
		assertEquals("WORKORDER_5000_BEDFORD_EAGLENA", wo.get("id"));
		assertEquals("WO_SUM", wo.get("Def"));

		// Asking with a row's id loads that row's children: here the two tasks, with task 10
		// first.
		JSONObject children = post("async_load_gantt_page", "{\"Body\":[{\"id\":\"WORKORDER_5000_BEDFORD_EAGLENA\"}]}");
		JSONArray tasks = (JSONArray) row(children, 0).get("Items");
		assertEquals(2, tasks.size());
		assertEquals("WORKORDER_5000-10_BEDFORD_EAGLENA", ((JSONObject) tasks.get(0)).get("id"));
	}

	/** The critical path of the large view keeps task 20 after task 10 (FS) on the day shift: work order 5000 ends 14:00. */
	@Test
	public void criticalPathOfTheLargeScheduleKeepsTheTaskLink() throws Exception {
		// The critical path is asked only after the pages and page 1 are loaded, the same order
		// the page uses.
		post("async_load_gantt_pages", null);
		post("async_load_gantt_page", "{\"Body\":[{\"id\":\"1\"}]}");
		assertEquals(Boolean.TRUE, post("_cpmall", null).get("HasCritical"));
		try (java.sql.Statement s = MXServer.getMXServer().getDBManager().getConnection(MXServer.getMXServer().getSystemUserInfo().getConnectionKey()).createStatement();
				java.sql.ResultSet rs = s.executeQuery("select starttime, endtime from skdactivity where skdprojectid = 101 and id = 'WORKORDER_5000_BEDFORD_EAGLENA'")) {
			// Moves to the single expected row; column 2 of the select is endtime.
			rs.next();
			assertEquals(java.sql.Timestamp.valueOf("2026-12-14 14:00:00"), rs.getTimestamp(2)); // was 16:00; 08:00-10:00 then 10:00-14:00
		}
	}

	/** A task moved in the grid keeps its new times: the reply carries them with the new duration, and the staging row is saved. */
	@Test
	public void aMovedTaskKeepsItsNewTimesAndDuration() throws Exception {
		post("async_load_gantt_pages", null);
		// Loads the work order's children so that task 20 is in the view before its change is
		// uploaded.
		post("async_load_gantt_page", "{\"Body\":[{\"id\":\"WORKORDER_5000_BEDFORD_EAGLENA\"}]}");
		long start = java.sql.Timestamp.valueOf("2026-12-15 08:00:00").getTime();
		// Start and end are five hours apart, so the reply should show a duration of "5:00".
		long end = java.sql.Timestamp.valueOf("2026-12-15 13:00:00").getTime();
		JSONObject reply = post("async_upload_changes", "{\"Changes\":[{\"id\":\"WORKORDER_5000-20_BEDFORD_EAGLENA\",\"Changed\":1,\"startTime\":"
				+ start + ",\"endTime\":" + end + "}]}");
		// The whole reply is used as the failure message, so a mismatch shows what was actually
		// sent back.
		assertTrue(reply.toString(), reply.toString().contains("\"MXDURATION\":\"5:00\""));
		try (java.sql.Statement s = MXServer.getMXServer().getDBManager().getConnection(MXServer.getMXServer().getSystemUserInfo().getConnectionKey()).createStatement();
				java.sql.ResultSet rs = s.executeQuery("select endtime from skdactivity where skdprojectid = 101 and id = 'WORKORDER_5000-20_BEDFORD_EAGLENA'")) {
			rs.next();
			assertEquals(java.sql.Timestamp.valueOf("2026-12-15 13:00:00"), rs.getTimestamp(1));
		}
	}

	/** The tool tips of a row and of a dependency, asked by their ids. */
	@Test
	public void tooltipsOfARowAndOfADependency() throws Exception {
		post("async_load_gantt_pages", null);
		body.getBuffer().setLength(0);
		// Tool tip events take name and value pairs instead of a Data JSON, so the body is cleared
		// here by hand instead of through post.
		MiniAppPage.post(control, "async_get_tooltip", "projectid", "101", "col", "name", "id", "WORKORDER_5000-20_BEDFORD_EAGLENA");
		assertTrue(body.toString(), ((String) JSONObject.parse(body.toString()).get("htmlTip")).contains("<b>Replace seals</b>"));
		body.getBuffer().setLength(0);
		MiniAppPage.post(control, "async_get_tooltip_cpm", "projectid", "101", "fromid", "WORKORDER_5000-10_BEDFORD_EAGLENA", "toid",
				"WORKORDER_5000-20_BEDFORD_EAGLENA");
		// The dependency tip names the predecessor, then the successor, with type FS and lag 0 h.
		// trim() drops any whitespace around the tip.
		assertEquals("<div class=\"skdTip\"><b>Drain and isolate</b> &rarr; <b>Replace seals</b><br/>FS, lag 0 h</div>",
				((String) JSONObject.parse(body.toString()).get("htmlTip")).trim());
	}
}
