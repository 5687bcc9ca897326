package com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews.schedulerdashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.MiniAppPage;
import com.ibm.tivoli.maximo.miniapps.control.MiniAppControl;

import psdi.server.FreshServer;
import psdi.util.MXSession;
import psdi.security.UserInfo;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/**
 * The scheduler dashboard (under a dialog of the project application) on a fresh server with the dashboard project UI10DASH: its data
 * event async_load_scheduler_dashboard, posted through MiniAppControl, answers one row for the SCHEDACM project
 * UI10DASH of its user PLANNER whose figures are the seeded costs, labor hours and activity count.
 */
public class SchedulerDashboardViewTest {
	/**
	 * Each test starts its own server, so it is stopped after every test, pass or fail.
	 */
	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void dashboardRowCarriesTheProjectFigures() throws Exception {
		FreshServer.start();
		Map<String, Object> attributes = new HashMap<String, Object>();
		UserInfo ui = new UserInfo("PLANNER", "PLANNER", true); // the project's creator
		// The HTTP session's MXSession answers the same UserInfo as the web client session, so
		// both name PLANNER.
		attributes.put("MXSession", new MXSession() {
			public void disconnect() {
			}

			public UserInfo getUserInfo() {
				return ui;
			}
		});
		StringWriter body = new StringWriter();
		WebClientSession session = new WebClientSession();
		session.setUserInfo(ui);
		session.setRequest(MiniAppPage.request(MiniAppPage.httpSession(attributes), null), MiniAppPage.response(body));
		AppInstance app = new AppInstance();
		app.setId("schedacm");
		AppBean appBean = MiniAppPage.demoProjectBean(session);
		app.setDataBean(appBean);
		session.setCurrentApp(app);
		// The instance initializer sets the inherited parent, chaining view to dialog to the
		// project bean.
		DataBean dialog = new DataBean() {
			{
				parent = appBean;
			}
		};
		SchedulerDashboardView view = new SchedulerDashboardView() {
			{
				parent = dialog;
			}
		};
		// Registered under the id that the control at 72 is built for.
		app.addDataBean("scheddash", view);
		view.setupBean(session);
		MiniAppControl control = MiniAppPage.control(session, app, "scheddash");

		MiniAppPage.post(control, "async_load_scheduler_dashboard", "projectid", "0", "description", "");

		// The reply written to body is {"Body":[{"Items":[rows]}]}.
		JSONObject root = (JSONObject) ((JSONArray) JSONObject.parse(body.toString()).get("Body")).get(0);
		JSONArray rows = (JSONArray) root.get("Items");
		assertEquals(1, rows.size());
		JSONObject row = (JSONObject) rows.get(0);
		assertEquals("UI10DASH", row.get("name"));
		assertEquals("TASK", row.get("projecalcmethod")); // percent from pctaskcomp
		assertEquals(37.5, ((Number) row.get("percent")).doubleValue(), 0);
		// The remaining percent is the rest of 100: 100 - 37.5 = 62.5.
		assertEquals(62.5, ((Number) row.get("rempercent")).doubleValue(), 0);
		assertEquals("6:00", row.get("laborhrs")); // skdlaborhrs planwplaborhrs
		assertEquals("3:30", row.get("actualhrs")); // labtrans regularhrs on WO 5000 of the project
		// Planned less actual: 6:00 - 3:30 = 2:30.
		assertEquals("2:30", row.get("remhrs"));
		// skdcost YEAR row and skdpmfocost (the cells are "<base currency> <value>")
		assertEquals("USD 460", row.get("totalcost")); // the organization's base currency
		// Only the total cost pins the currency; the other cost cells are checked by their value
		// alone.
		assertTrue(((String) row.get("atotalcost")).endsWith(" 382"));
		assertTrue(((String) row.get("cstremmat")).endsWith(" 20.0"));
		assertTrue(((String) row.get("foretotal")).endsWith(" 145.0"));
		assertEquals("1", row.get("wonumber"));
		assertEquals("1", row.get("totalnum"));
	}
}
