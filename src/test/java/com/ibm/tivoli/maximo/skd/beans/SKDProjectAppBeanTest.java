/*
 * Before each test a session is built whose HTTP session attributes hold its MXSession, along with
 * a SCHEDULER application instance showing tab main of maintabs and a project bean over the
 * SKDPROJECT set limited to id 101. Every action is preceded by click, which sets the current
 * event the bean reads. The first test queues a moved bar's change, saves, commits after a
 * confirmation, and refreshes, reading the staging and work order rows after each step. The second
 * checks that publishing is refused, duplicates the project into a saved scenario, and opens the
 * optimization page.
 */
package com.ibm.tivoli.maximo.skd.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.tivoli.maximo.miniapps.MiniAppPage;
import com.ibm.tivoli.maximo.skd.model.ActivityChange;
import com.ibm.tivoli.maximo.skd.model.GanttModelChanges;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;

import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.controls.Tab;
import psdi.webclient.controls.TabGroup;
import psdi.webclient.controls.ToolbarButton;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.session.WebClientSession;

/**
 * The scheduler project application's bean on the demonstration project SKDDEMO (101), set up by the web UI framework
 * stand-in as a user's session does: its actions reach the SCHEDULER service (looked up through the session).
 */
public class SKDProjectAppBeanTest {
	private UserInfo ui;
	private WebClientSession session;
	private AppInstance app;
	private SKDProjectAppBean bean;

	@Before
	public void open() throws Exception {
		MXServer server = FreshServer.start();
		ui = server.getSystemUserInfo();
		final Map<String, Object> attributes = new HashMap<String, Object>();
		session = new WebClientSession();
		session.setUserInfo(ui);
		session.setRequest(MiniAppPage.request(MiniAppPage.httpSession(attributes), null), null);
		// The MXSession goes into the same map the HTTP session reads from, after the request is
		// set, so later lookups through the request find it.
		attributes.put("MXSession", session.getMXSession());
		app = new AppInstance();
		app.setId("SCHEDULER");
		session.setCurrentApp(app);
		// A tab group maintabs with main as its current tab is placed on the application page
		// before any action runs.
		TabGroup tabs = new TabGroup();
		tabs.setId("maintabs");
		Tab main = new Tab();
		main.setId("main");
		tabs.setCurrentTab(main);
		app.getApplicationPage().addControlInstance(tabs);

		final MboSetRemote projects = server.getMboSet("SKDPROJECT", ui);
		projects.setWhere("skdprojectid = 101");
		// The initializer puts the set already limited to project 101 in place, so the bean works
		// on that project only.
		bean = new SKDProjectAppBean() {
			{
				mboSetRemote = projects;
			}
		};
		app.setDataBean(bean);
		bean.setupBean(session);
	}

	@After
	public void stop() {
		FreshServer.stop();
	}

	/** The user's click on a toolbar button of the action, answering a message box with the given button (-1: none). */
	private void click(String action, int messageReturn) {
		// The button id is the action in lower case, and its mxevent property is the action
		// itself; click("COMMIT", 8) gives button id "commit" and parameter messagereturn "8".
		ToolbarButton button = new ToolbarButton();
		button.setId(action.toLowerCase());
		button.setProperty("mxevent", action);
		WebClientEvent event = new WebClientEvent("click", button.getId(), null, session);
		event.setSourceControl(button);
		// A negative value adds no messagereturn, so the action sees the click as unanswered.
		if (messageReturn >= 0)
			event.addParameter("messagereturn", String.valueOf(messageReturn));
		session.setCurrentEvent(event);
	}

	private Object queryOne(String sql) throws Exception {
		Connection con = MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey());
		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			// Returns the first column of the first row, or null when the query finds no rows.
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	private static String key(MXException e) {
		// For example "scheduler/commitcontinue", matching both the group and the key in one
		// comparison.
		return e.getErrorGroup() + "/" + e.getErrorKey();
	}

	@Test
	public void movedTaskIsSavedToTheStagingTableAndCommittedToTheWorkOrder() throws Exception {
		SKDAppService service = (SKDAppService) MXServer.getMXServer().lookup("SCHEDULER");
		// get() waits until the project's model is built, so the activity can be looked up next.
		MXGanttModel model = service.getFutureModel(ui, "101").get();
		MXActivity task20 = (MXActivity) model.getActivityForId("WORKORDER_5000-20_BEDFORD_EAGLENA");
		task20.setTimeInterval(Timestamp.valueOf("2026-12-15 08:00:00"), Timestamp.valueOf("2026-12-15 12:00:00"));
		task20.setProperty("_UNCOMMITTED", Boolean.TRUE); // as the work view marks a moved bar
		ActivityChange change = new ActivityChange();
		change.setActivity(task20);
		GanttModelChanges changes = new GanttModelChanges();
		changes.setProjectId("101");
		changes.addActivityChange(change);
		bean.getSKDAppServiceBean().addModelChanges(changes);
		// Once the change is queued on the service bean, the project bean reports unsaved work.
		assertTrue(bean.toBeSaved());

		click("SAVE", -1);
		bean.SAVE();
		assertEquals(Timestamp.valueOf("2026-12-15 08:00:00"), queryOne("select starttime from skdactivity where skdprojectid = 101 and objectid = 5020"));
		// SAVE writes only the staging table: the work order keeps its old start of 10:00.
		assertEquals(Timestamp.valueOf("2026-12-14 10:00:00"), queryOne("select schedstart from workorder where workorderid = 5020"));

		click("COMMIT", -1);
		// COMMIT with no messagereturn must stop with commitcontinue, asking the user to confirm.
		try {
			bean.COMMIT();
			fail("the user is asked first");
		} catch (MXApplicationException e) {
			assertEquals("scheduler/commitcontinue", key(e));
		}
		// The same click answered with button 8 lets the commit go through to the work order.
		click("COMMIT", 8);
		bean.COMMIT();
		assertEquals(Timestamp.valueOf("2026-12-15 08:00:00"), queryOne("select schedstart from workorder where workorderid = 5020"));
		assertEquals(Timestamp.valueOf("2026-12-15 12:00:00"), queryOne("select schedfinish from workorder where workorderid = 5020"));
		// After the commit the staged row's modified flag is back to 0.
		assertEquals(0, ((Number) queryOne("select modified from skdactivity where skdprojectid = 101 and objectid = 5020")).intValue());
		assertEquals("scheduler/commitproject", key(session.getWarnings().get(session.getWarnings().size() - 1)));

		click("REFRESH", -1);
		bean.REFRESH();
		assertEquals("scheduler/refreshproject", key(session.getWarnings().get(session.getWarnings().size() - 1)));
		// The count is limited to objectname WORKORDER, so the PM that the seed adds is left out
		// and 3 rows remain: 5000, 5010 and 5020.
		assertEquals(3L, ((Number) queryOne("select count(*) from skdactivity where skdprojectid = 101 and objectname = 'WORKORDER'")).longValue()); // work orders only: skd-seed adds a PM
	}

	@Test
	public void scenarioOfTheProjectCarriesItsStagedDataPublishAndOptimizeFollowTheProject() throws Exception {
		((SKDAppService) MXServer.getMXServer().lookup("SCHEDULER")).getFutureModel(ui, "101").get();
		click("PUBLISH", -1);
		try {
			bean.PUBLISH();
			fail("the default project is published already");
		} catch (MXApplicationException e) {
			assertEquals("scheduler/cannotpublish", key(e));
		}

		click("SCENARIO", -1);
		bean.SCENARIO();
		// DUPLICATE creates the scenario copy, which SAVE below stores under the name SKDDEMO-2.
		bean.DUPLICATE(); // the scenario dialog's OK
		bean.getMbo().setValue("SCENARIONAME", "SKDDEMO-2");
		click("SAVE", -1);
		bean.SAVE();
		// The new scenario is the SKDDEMO row that is neither the default scenario nor a snapshot.
		long scenario = ((Number) queryOne("select skdprojectid from skdproject where name = 'SKDDEMO' and dfltscenario = 0 and snapshot = 0")).longValue();
		assertEquals(3L, ((Number) queryOne("select count(*) from skdactivity where skdprojectid = " + scenario + " and objectname = 'WORKORDER'")).longValue()); // work orders only
		assertEquals(1L, ((Number) queryOne("select count(*) from skdconstraint where skdprojectid = " + scenario)).longValue());

		click("RUNOPTMZ", -1);
		bean.RUNOPTMZ();
		// The optimize action must leave the labormod_optmz page on top of the page stack.
		assertEquals("labormod_optmz", app.getPageStack().peek().getId());
	}
}
