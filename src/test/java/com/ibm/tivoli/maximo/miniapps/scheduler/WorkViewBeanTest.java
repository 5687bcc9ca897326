/*
 * Drives the scheduler's work view on demonstration project 101 through the same path the page
 * uses: MiniAppControl.event_fetch posting events to the bean registered as workview. setUp starts
 * a server and looks up the SCHEDULER service. It puts an MXSession into the attribute map behind
 * the HTTP session, and opens a WorkViewBean over the project bean. Each test posts events through
 * post, which empties the shared body first. It writes grid changes into the Data parameter and
 * then reads the outcome from the service's future model for project 101 and from the service bean
 * left in the session attributes. Tests that need SchedulerWorkViewBean change the database first
 * and then reopen the view with open.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.MiniAppPage;
import com.ibm.tivoli.maximo.miniapps.control.MiniAppControl;
import com.ibm.tivoli.maximo.miniapps.scheduler.constraint.ConstraintUtil;
import com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXConstraint;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceBeanRemote;


import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;

import java.util.Iterator;

import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXSession;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/**
 * The scheduler's work view (WorkViewBean) on SKDDEMO (101) of a fresh server, reached as the page reaches it: posted
 * events through MiniAppControl.event_fetch and MXEventManager.
 */
public class WorkViewBeanTest {
	/**
	 * Activity ids are WORKORDER_ followed by work order number, site and organization. These two
	 * are tasks 10 and 20 of work order 5000.
	 */
	private static final String TASK10 = "WORKORDER_5000-10_BEDFORD_EAGLENA";
	private static final String TASK20 = "WORKORDER_5000-20_BEDFORD_EAGLENA";

	/**
	 * Backs the HTTP session. It holds the MXSession from setUp and, after events run, the service
	 * bean under SERVICE_BEAN_ATTRIBUTE, which the tests then inspect.
	 */
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	/**
	 * Request parameters read on every call; tests put Data here before async_upload_changes.
	 */
	private final Map<String, String> params = new HashMap<String, String>();
	private final StringWriter body = new StringWriter();
	private WebClientSession session;
	private MiniAppControl control;
	private UserInfo ui;
	private SKDAppService service;
	private AppInstance app;

	@Before
	public void setUp() throws Exception {
		MXServer server = FreshServer.start();
		ui = server.getSystemUserInfo();
		service = (SKDAppService) server.lookup("SCHEDULER");
		// The MXSession only answers the system user; disconnect does nothing.
		attributes.put("MXSession", new MXSession() {
			public void disconnect() {
			}

			public UserInfo getUserInfo() {
				return ui;
			}
		});
		session = new WebClientSession();
		session.setUserInfo(ui);
		session.setRequest(MiniAppPage.request(MiniAppPage.httpSession(attributes), params), MiniAppPage.response(body));
		app = new AppInstance();
		app.setId("schedacm");
		app.setDataBean(MiniAppPage.demoProjectBean(session));
		session.setCurrentApp(app);
		// Opens the plain work view; the critical-path and reforecast tests reopen with
		// SchedulerWorkViewBean.
		open(new WorkViewBean());
	}

	/** The work view control of the page over the bean. */
	private void open(WorkViewBean bean) throws Exception {
		// The bean is registered and set up before the control is created, because
		// MiniAppPage.control resolves the datasrc workview while it is built. A later open
		// replaces both the bean and the control.
		app.addDataBean("workview", bean);
		bean.setupBean(session);
		control = MiniAppPage.control(session, app, "workview");
	}

	@After
	public void stop() {
		FreshServer.stop();
	}

	/**
	 * Each event must answer 1 from event_fetch; only that event's output is returned.
	 */
	private String post(String name, String... values) throws Exception {
		body.getBuffer().setLength(0);
		assertEquals(1, MiniAppPage.post(control, name, values));
		return body.toString();
	}

	/**
	 * Searches rows depth-first, descending into each row's Items, and returns the first row whose
	 * id matches, or null when there is none.
	 */
	private static JSONObject row(JSONArray rows, String id) {
		for (Object o : rows) {
			JSONObject r = (JSONObject) o;
			if (id.equals(r.get("id")))
				return r;
			JSONObject inner = r.get("Items") == null ? null : row((JSONArray) r.get("Items"), id);
			if (inner != null)
				return inner;
		}
		return null;
	}

	/**
	 * Turns a wall-clock time in the session's time zone into the number the grid uses for dates,
	 * so uploaded Changes match what the grid would send.
	 */
	private long grid(String time) {
		return TreeGridUtil.toTreeGridDate(Timestamp.valueOf(time), session.getTimeZone());
	}

	@Test
	public void layoutRowsAndAnUploadedMoveReachTheSchedulerService() throws Exception {
		JSONObject layout = JSONObject.parse(post("async_load_gantt_project_ui", "appname", "SCHEDACM", "projectid", "101"));
		String cols = layout.get("Cols").toString();
		assertTrue(cols, cols.contains("\"startTime\"") && cols.contains("\"_TG_DESENDANTS\""));
		assertEquals("Gantt", ((JSONObject) ((JSONArray) layout.get("RightCols")).get(0)).get("Type"));

		// Body's first element holds the rows. Task 10's _TG_DESENDANTS names its successor task
		// 20 followed by the link type fs.
		JSONObject data = JSONObject.parse(post("async_load_gantt_project"));
		JSONArray rows = (JSONArray) ((JSONArray) data.get("Body")).get(0);
		assertEquals("Replace seals", row(rows, TASK20).get("name"));
		assertEquals(TASK20 + "fs", row(rows, TASK10).get("_TG_DESENDANTS"));
		String tip = (String) JSONObject.parse(post("async_get_tooltip_cpm", "projectid", "101", "fromid", TASK10, "toid", TASK20)).get("htmlTip");
		assertTrue(tip, tip.contains("Drain and isolate") && tip.contains("Replace seals") && tip.contains("FS, lag 0 h"));

		// A Changes entry marks the row Changed and gives the new start and end as grid numbers.
		// This moves task 20 to 08:00-12:00.
		params.put("Data", "{\"Changes\":[{\"id\":\"" + TASK20 + "\",\"Changed\":1,\"startTime\":" + grid("2026-12-15 08:00:00")
				+ ",\"endTime\":" + grid("2026-12-15 12:00:00") + "}]}");
		JSONObject reply = JSONObject.parse(post("async_upload_changes"));
		// Fails only when the reply has an IO object whose Result is -1.
		assertTrue(reply.toString(), reply.get("IO") == null || !Integer.valueOf(-1).equals(((JSONObject) reply.get("IO")).get("Result")));
		MXGanttModel model = service.getFutureModel(ui, "101").get();
		MXActivity task20 = (MXActivity) model.getActivityForId(TASK20);
		assertEquals(Timestamp.valueOf("2026-12-15 08:00:00").getTime(), task20.getStartTime().getTime());
		// The service bean the upload left in the HTTP session attributes must report unsaved
		// model changes.
		assertTrue(((SKDAppServiceBeanRemote) attributes.get(AbstractTreeGridMiniAppBean.SERVICE_BEAN_ATTRIBUTE)).hasModelChanges());
	}

	/**
	 * A dependency edited in the grid (task 10 -> 20 made start-to-start with 1h lag) changes the model's
	 * constraint (ConstraintUtil: modified dependency, lead/lag in hours, validity) and reaches the service bean; a link to
	 * the parent work order is not valid (another parent) and is not made.
	 */
	@Test
	public void editedDependencyChangesTheConstraint() throws Exception {
		// The project is loaded before changes are uploaded, as the page does.
		post("async_load_gantt_project");
		// Links are separated by ";" and each is the successor id plus type and lead/lag, so ss+1h
		// means start-to-start with a 1 h lag. The second entry points at the parent work order.
		params.put("Data", "{\"Changes\":[{\"id\":\"" + TASK10 + "\",\"Changed\":1,\"_TG_DESENDANTS\":\"" + TASK20
				+ "ss+1h;WORKORDER_5000_BEDFORD_EAGLENA\"}]}");
		post("async_upload_changes");
		MXGanttModel model = service.getFutureModel(ui, "101").get();
		Iterator<IlvConstraint> it = model.constraintIteratorFromActivity(model.getActivityForId(TASK10));
		MXConstraint c = (MXConstraint) it.next();
		assertTrue("only the valid link", !it.hasNext());
		assertEquals(IlvConstraintType.START_START, c.getType());
		assertEquals(1.0d, (Double) c.getProperty("LEADLAGHOURS"), 0d);
		assertEquals("CONSTRAINTCHANGED", c.getProperty("OPERATION"));
		assertTrue(((SKDAppServiceBeanRemote) attributes.get(AbstractTreeGridMiniAppBean.SERVICE_BEAN_ATTRIBUTE)).hasModelChanges());
		// A bare number is read as minutes (90 gives 1.5 h), m means minutes (30m gives 0.5 h),
		// and a unit it does not parse, such as "2 days", gives 0.
		assertEquals(0.5d, ConstraintUtil.parseLeadLagHrs("30m"), 0d);
		assertEquals(1.5d, ConstraintUtil.parseLeadLagHrs("90"), 0d);
		assertEquals(0d, ConstraintUtil.parseLeadLagHrs("2 days"), 0d);
	}

	/** A lag entered with lead/lag enforced (task 10 -> 20 given 2h) is the lag the constraint gets. */
	@Test
	public void enforcedLeadLagTakesTheNewLag() throws Exception {
		post("async_load_gantt_project");
		// The _EnforceLeadLag column takes the link as fs+2h with |1 appended, and the constraint
		// must end up with 2 h.
		params.put("Data", "{\"Changes\":[{\"id\":\"" + TASK10 + "\",\"Changed\":1,\"_TG_DESENDANTS_EnforceLeadLag\":\"" + TASK20 + "fs+2h|1\"}]}");
		post("async_upload_changes");
		MXGanttModel model = service.getFutureModel(ui, "101").get();
		MXConstraint c = (MXConstraint) model.constraintIteratorFromActivity(model.getActivityForId(TASK10)).next();
		assertEquals(2.0d, (Double) c.getProperty("LEADLAGHOURS"), 0d);
	}

	/**
	 * The critical path of the whole project (_cpmall of the scheduler's work view) over the project's DAY
	 * shift (08:00-16:00, skd-seed.sql): task 10, now 08:00-18:00, works until 16:00, so task 20 starts the next morning.
	 */
	@Test
	public void criticalPathOfTheProjectFollowsItsShiftCalendar() throws Exception {
		// Work order 5010 is task 10. Its finish is pushed to 18:00 straight in the database
		// before the view is reopened, so the load reads the change.
		MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey()).createStatement()
				.executeUpdate("update workorder set schedfinish = TIMESTAMP '2026-12-14 18:00:00' where workorderid = 5010");
		// _cpmall is posted to a SchedulerWorkViewBean, so the view is reopened with one.
		open(new SchedulerWorkViewBean());
		post("async_load_gantt_project");
		assertEquals(Boolean.TRUE, JSONObject.parse(post("_cpmall")).get("HasCritical"));
		MXGanttModel model = service.getFutureModel(ui, "101").get();
		// Task 10 is cut at 16:00, the end of the DAY shift, and task 20 starts at 08:00 the next
		// morning. Task 20 is then on the critical path.
		assertEquals(Timestamp.valueOf("2026-12-14 16:00:00").getTime(), model.getActivityForId(TASK10).getEndTime().getTime());
		assertEquals(Timestamp.valueOf("2026-12-15 08:00:00").getTime(), model.getActivityForId(TASK20).getStartTime().getTime());
		assertEquals(Boolean.TRUE, ((MXActivity) model.getActivityForId(TASK20)).getProperty("CRITICAL"));
	}

	/**
	 * The PM reforecast of the work view: PM1200 (forecasts 16, 17, 18 Dec, every day) had its first forecast moved to
	 * 17 Dec and marked to regenerate the others; the scheduler's REFORECAST action answers 18 and 19 Dec for them.
	 */
	@Test
	public void pmReforecastMovesTheForecastsAfterTheRegeneratedOne() throws Exception {
		// PM1200 is set to reforecast daily. Its existing forecast gets a new date one day later
		// and is marked to regenerate, and two more forecasts (sequence 2 and 3) are added on the
		// following days.
		java.sql.Statement s = MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey()).createStatement();
		s.executeUpdate("update pm set reforecast = 1, frequency = 1, frequnit = 'DAYS' where pmnum = 'PM1200'");
		s.executeUpdate("update pmforecast set newdate = TIMESTAMP '2026-12-17 00:00:00', regenerate = 1 where pmnum = 'PM1200'");
		s.executeUpdate("insert into pmforecast (pmnum, siteid, forecastseqno, forecastdate, ltdpmcounter) values ('PM1200', 'BEDFORD', 2, TIMESTAMP '2026-12-17 00:00:00', 0), "
				+ "('PM1200', 'BEDFORD', 3, TIMESTAMP '2026-12-18 00:00:00', 0)");
		open(new SchedulerWorkViewBean());
		post("async_load_gantt_project");
		// The reforecast event answers the plain text true.
		assertEquals("true", post("async_reforecast_pm", "projectid", "101").trim());

		MXActivity pm = (MXActivity) service.getFutureModel(ui, "101").get().getActivityForId("PM_PM1200_BEDFORD_EAGLENA");
		// Each later forecast segment's start has moved one day, to follow the regenerated first
		// one.
		assertEquals(Timestamp.valueOf("2026-12-18 00:00:00").getTime(), ((java.util.Date) pm.getProperty("PMFORECAST-SEGMENT2-S")).getTime());
		assertEquals(Timestamp.valueOf("2026-12-19 00:00:00").getTime(), ((java.util.Date) pm.getProperty("PMFORECAST-SEGMENT3-S")).getTime());
		// The same REFORECAST action is called directly for PM id 12001. The forecast at index 3
		// of that PM's list in the answer must start on the later of the two moved days.
		Object answer = service.performSkdAction("PM", ui, "REFORECAST", java.util.Arrays.asList("12001"), false, null); // the action the SKDACTION row names
		assertEquals(Timestamp.valueOf("2026-12-19 00:00:00").getTime(),
				((com.ibm.tivoli.maximo.skd.model.datagroup.pm.PMReforecastResult) answer).getPMMap().get(12001L).get(3).getStartDate().getTime());
	}
}
