/*
 * The user's scheduler service bean is stored in HTTP session attributes under its class name, and
 * queued events are collected in a list. The application page is marked as showing the work tab.
 * SKDRefreshModelFromDialogAction is then given dialog values for workorderid 5020. The test
 * checks three results: the same service's future model holds the new status and start, exactly
 * one skd.refreshAssignment event carries the updated row, and the stored service bean reports
 * model changes.
 */
package com.ibm.tivoli.maximo.skd.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.ibm.tivoli.maximo.miniapps.MiniAppPage;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;
import com.ibm.tivoli.maximo.skd.service.SKDAppServiceBeanRemote;

import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.session.WebClientSession;

/** A dialog's edit of work order 5000-20 (SKDDEMO, 101) reaches the work view's model, its grid row and the unsaved changes. */
public class SKDRefreshModelFromDialogActionTest {
	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void dialogValuesReachTheModelTheGridAndTheModelChanges() throws Exception {
		MXServer server = FreshServer.start();
		final UserInfo ui = server.getSystemUserInfo();
		final Map<String, Object> attributes = new HashMap<String, Object>();
		// the scheduler's service bean of the user, as an earlier request of the session keeps it
		SKDAppService service = (SKDAppService) server.lookup("SCHEDULER");
		// The service bean is stored under this key so that the action finds the same bean through
		// the request's HTTP session, and so that the test can read it back at the end.
		attributes.put("com.ibm.tivoli.maximo.skd.service.SKDAppServiceBean", service.getSKDAppServiceBean(ui));
		final List<WebClientEvent> pushed = new ArrayList<WebClientEvent>();
		final WebClientSession session = new WebClientSession() {
			public void queueEvent(WebClientEvent evt) {
				pushed.add(evt);
			}
		};
		session.setUserInfo(ui);
		session.setRequest(MiniAppPage.request(MiniAppPage.httpSession(attributes), null), null);
		AppInstance app = new AppInstance();
		app.setDataBean(MiniAppPage.demoProjectBean(session));
		// The tab type "work" tells the action which view is open; the pushed event checked below
		// goes to the grid of that view.
		app.getApplicationPage().put("currentapptabtype", "work");

		SKDRefreshModelFromDialogAction refresher = new SKDRefreshModelFromDialogAction(app, session, 5020, true);
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("STATUS", "APPR");
		values.put("startTime", Timestamp.valueOf("2026-12-15 08:00:00"));
		values.put("endTime", Timestamp.valueOf("2026-12-15 12:00:00"));
		refresher.refreshModel(values);

		// The same service and user give the model the action changed, so the new values can be
		// read from it.
		MXActivity task20 = (MXActivity) service.getFutureModel(ui, "101").get()
				.getActivityForId("WORKORDER_5000-20_BEDFORD_EAGLENA");
		assertEquals("APPR", task20.getProperty("STATUS"));
		// The times are compared as milliseconds because Timestamp.equals only matches another
		// Timestamp, while getStartTime may return a plain Date.
		assertEquals(Timestamp.valueOf("2026-12-15 08:00:00").getTime(), task20.getStartTime().getTime());
		assertEquals(1, pushed.size());
		assertEquals("skd.refreshAssignment", pushed.get(0).getParameter("client_event_name"));
		String row = (String) pushed.get(0).getParameter("client_event_args");
		// Putting row as the assertion message shows the pushed row text whenever the check fails.
		assertTrue(row, row.contains("WORKORDER_5000-20_BEDFORD_EAGLENA") && row.contains("APPR"));
		// The object read back from the map is the same service bean stored at the start, so its
		// pending changes show the edit was recorded for the next save.
		assertTrue(((SKDAppServiceBeanRemote) attributes.get("com.ibm.tivoli.maximo.skd.service.SKDAppServiceBean")).hasModelChanges());
	}
}
