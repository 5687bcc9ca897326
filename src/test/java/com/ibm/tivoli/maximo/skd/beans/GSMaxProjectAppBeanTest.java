package com.ibm.tivoli.maximo.skd.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.ibm.tivoli.maximo.miniapps.MiniAppPage;

import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.webclient.controls.Tab;
import psdi.webclient.controls.TabGroup;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.session.WebClientSession;

/**
 * The large-schedule project application's bean on SKDDEMO (101), set up by the web UI framework stand-in as a user's
 * session does: "update summaries" rolls work order 5000 up to its tasks and writes the roll-up to the staging table.
 */
public class GSMaxProjectAppBeanTest {
	@After
	public void stop() {
		FreshServer.stop();
	}

	private GSMaxProjectAppBean bean;
	private WebClientSession session;
	private AppInstance app;

	@Test
	public void updateSummariesWritesTheWorkOrderRolledUpToItsTasks() throws Exception {
		MXServer server = start();
		Connection con = server.getDBManager().getConnection(server.getSystemUserInfo().getConnectionKey());

		bean.UPDSUM();

		try (Statement s = con.createStatement();
				ResultSet rs = s.executeQuery("select starttime, endtime, duration from skdactivity where skdprojectid = 101 and objectid = 5000")) {
			rs.next();
			assertEquals(Timestamp.valueOf("2026-12-14 08:00:00"), rs.getTimestamp(1));
			assertEquals(Timestamp.valueOf("2026-12-14 14:00:00"), rs.getTimestamp(2)); // the end of task 20, was 16:00
			assertEquals(0, new BigDecimal("6").compareTo(rs.getBigDecimal(3))); // hours
		}
	}

	/** "Recalculate percent complete" on a project whose method is PHYSICAL (the shipped value list): task 10 done, task 20 not. */
	@Test
	public void physicalPercentCompleteRollsUpToTheProject() throws Exception {
		MXServer server = start();
		try (Statement s = server.getDBManager().getConnection(server.getSystemUserInfo().getConnectionKey()).createStatement()) {
			s.executeUpdate("update skdproject set projecalcmethod = 'PHYSICAL' where skdprojectid = 101");
			s.executeUpdate("update workorder set pcphys = 100 where workorderid = 5010");
		}
		bean.RECALPC_LONGOP(); // what RECALPC runs for a project without a recalculation cron task (PCCRON 0)
		assertEquals(50, bean.getMbo().getInt("PCPHYS"));
	}

	/** "Calculate labor hours" when the first activity has no dates: it starts now and ends after its duration. */
	@Test
	public void laborHoursFillTheMissingDatesOfTheFirstActivity() throws Exception {
		MXServer server = start();
		Connection con = server.getDBManager().getConnection(server.getSystemUserInfo().getConnectionKey());
		bean.UPDSUM(); // stages the project's activities
		try (Statement s = con.createStatement()) {
			s.executeUpdate("update skdactivity set starttime = null, endtime = null where skdactivityid = (select min(skdactivityid) from skdactivity where skdprojectid = 101)");
		}
		long before = System.currentTimeMillis() / 1000 * 1000;
		calculateLaborHours();
		try (Statement s = con.createStatement();
				ResultSet rs = s.executeQuery("select starttime, endtime from skdactivity where skdprojectid = 101 and starttime is not null")) {
			assertTrue(rs.next());
			assertTrue(rs.getTimestamp(1).getTime() >= before && rs.getTimestamp(1).getTime() <= System.currentTimeMillis());
			assertNotNull(rs.getTimestamp(2));
		}
	}

	/** "Calculate labor hours" on a project with no activities yet. */
	@Test
	public void laborHoursOfAProjectWithoutActivities() throws Exception {
		MXServer server = start();
		try (Statement s = server.getDBManager().getConnection(server.getSystemUserInfo().getConnectionKey()).createStatement()) {
			s.executeUpdate("delete from skdactivity where skdprojectid = 101");
		}
		assertEquals(2, calculateLaborHours());
	}

	/** The click on the action's button on the main tab, as SAVE reads it. */
	private int calculateLaborHours() throws Exception {
		TabGroup tabs = new TabGroup();
		tabs.setId("maintabs");
		Tab main = new Tab();
		main.setId("main");
		tabs.setCurrentTab(main);
		app.getApplicationPage().addControlInstance(tabs);
		session.setCurrentEvent(new WebClientEvent("click", "calculatelaborhrs", null, session));
		return bean.calculatelaborhrs();
	}

	private MXServer start() throws Exception {
		MXServer server = FreshServer.start();
		UserInfo ui = server.getSystemUserInfo();
		Map<String, Object> attributes = new HashMap<String, Object>();
		session = new WebClientSession();
		session.setUserInfo(ui);
		session.setRequest(MiniAppPage.request(MiniAppPage.httpSession(attributes), null), null);
		attributes.put("MXSession", session.getMXSession());
		app = new AppInstance();
		app.setId("SCHEDMAX");
		session.setCurrentApp(app);
		MboSetRemote projects = server.getMboSet("SKDPROJECT", ui);
		projects.setWhere("skdprojectid = 101");
		bean = new GSMaxProjectAppBean() {
			{
				mboSetRemote = projects;
			}
		};
		app.setDataBean(bean);
		bean.setupBean(session);
		return server;
	}
}
