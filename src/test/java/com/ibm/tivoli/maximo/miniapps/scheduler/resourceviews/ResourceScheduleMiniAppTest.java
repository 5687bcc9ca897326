/*
 * Starts a fresh server and wires a ResourceScheduleView named resourceview into a schedacm app
 * over the demo project bean. It then posts async_load_gantt_project through a MiniAppControl
 * whose reply is captured in body. The test keeps only the resource rows whose id begins with
 * CRAFT_ and checks the work reserved on each craft.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews;

import static org.junit.Assert.assertEquals;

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

import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/**
 * The resource schedule view (web mini-app) on SKDDEMO (101) of a fresh server: the page's data
 * event async_load_gantt_project, posted through MiniAppControl, answers the project's resources with
 * the work reserved on each.
 */
public class ResourceScheduleMiniAppTest {
	/**
	 * Backs the HTTP session given to the request.
	 */
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private final StringWriter body = new StringWriter();
	private WebClientSession session;
	private MiniAppControl control;

	@Before
	public void setUp() throws Exception {
		MXServer server = FreshServer.start();
		session = new WebClientSession();
		session.setUserInfo(server.getSystemUserInfo());
		session.setRequest(MiniAppPage.request(MiniAppPage.httpSession(attributes), null), MiniAppPage.response(body));
		AppInstance app = new AppInstance();
		app.setId("schedacm");
		app.setDataBean(MiniAppPage.demoProjectBean(session));
		session.setCurrentApp(app);
		ResourceScheduleView view = new ResourceScheduleView();
		app.addDataBean("resourceview", view);
		// The bean is set up before the control is created over it.
		view.setupBean(session);
		control = MiniAppPage.control(session, app, "resourceview");
	}

	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void projectDataAnswersResourcesWithTheirWork() throws Exception {
		MiniAppPage.post(control, "async_load_gantt_project");

		JSONArray rows = new JSONArray(); // the craft rows (skd-seed adds a rotating tool and cost types)
		// Body's first element is itself the array of resource rows. String.valueOf turns a row
		// with no id into "null", which does not start with CRAFT_ and so is skipped.
		for (Object row : (JSONArray) ((JSONArray) JSONObject.parse(body.toString()).get("Body")).get(0))
			if (String.valueOf(((JSONObject) row).get("id")).startsWith("CRAFT_")) rows.add(row);
		// Two craft rows are expected, ELECT first and MECH second.
		assertEquals(2, rows.size());
		JSONObject elect = (JSONObject) rows.get(0);
		assertEquals("CRAFT_ELECT_EAGLENA", elect.get("id"));
		JSONArray work = (JSONArray) elect.get("Items");
		// ELECT carries one reserved item, task 20.
		assertEquals(1, work.size());
		assertEquals("WORKORDER_5000-20_BEDFORD_EAGLENA", ((JSONObject) work.get(0)).get("id"));
		JSONObject mech = (JSONObject) rows.get(1);
		// MECH's first item is task 10.
		assertEquals("WORKORDER_5000-10_BEDFORD_EAGLENA", ((JSONObject) ((JSONArray) mech.get("Items")).get(0)).get("id"));
	}
}
