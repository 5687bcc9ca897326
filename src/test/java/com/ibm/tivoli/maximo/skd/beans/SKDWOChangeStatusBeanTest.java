/*
 * A proxy HttpSession answers getAttribute from a map that holds the user's scheduler service
 * bean, and the request parameters name the selected tasks 5010 and 5020 under parent work order
 * 5000. The status bean is built for the SCHEDACM application with the Gantt tab current.
 * Executing with status INPRG must change both tasks but not 5000. It must push one row event per
 * task and leave exactly one StatusChangeSuccess warning on the session.
 */
package com.ibm.tivoli.maximo.skd.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

import com.ibm.tivoli.maximo.miniapps.MiniAppPage;
import com.ibm.tivoli.maximo.skd.service.SKDAppService;

import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.session.WebClientSession;

/** The status dialog of the scheduler's Gantt tab (SCHEDACM) over tasks 5000-10 and 5000-20 of SKDDEMO: both go to INPRG. */
public class SKDWOChangeStatusBeanTest {
	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void changesTheStatusOfTheSelectedWorkOrdersAndRefreshesTheProject() throws Exception {
		final MXServer server = FreshServer.start();
		final Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("selection", "[5010,5020]");
		// uniqueid and objectname name the parent work order 5000, while selection holds the tasks
		// to change.
		parameters.put("uniqueid", "5000");
		parameters.put("objectname", "WORKORDER");
		// the user's scheduler service bean, as the session keeps it
		final Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("com.ibm.tivoli.maximo.skd.service.SKDAppServiceBean",
				((SKDAppService) server.lookup("SCHEDULER")).getSKDAppServiceBean(server.getSystemUserInfo()));
		// The handler answers only getAttribute, looking up its first argument in the map; every
		// other call gets null from the handler.
		final HttpSession http = MiniAppPage.proxy(HttpSession.class, (p, m, a) -> m.getName().equals("getAttribute") ? attributes.get(a[0]) : null);
		final List<WebClientEvent> pushed = new ArrayList<WebClientEvent>();
		final WebClientSession session = new WebClientSession() {
			public void queueEvent(WebClientEvent evt) {
				pushed.add(evt);
			}
		};
		session.setUserInfo(server.getSystemUserInfo());
		session.setRequest(MiniAppPage.request(http, parameters), null);
		final AppInstance application = new AppInstance();
		application.setId("SCHEDACM");
		application.setDataBean(MiniAppPage.demoProjectBean(session));
		// The tab type "gantt" marks the Gantt tab as the open view, whose rows are refreshed.
		application.getApplicationPage().put("currentapptabtype", "gantt");
		SKDWOChangeStatusBean bean = new SKDWOChangeStatusBean() {
			{
				app = application;
				clientSession = session;
				sessionContext = session;
			}
		};
		// The new status is set on the bean's record before execute, which must return 1.
		bean.getMbo().setValue("status", "INPRG");
		assertEquals(1, bean.execute());

		try (Statement s = server.getDBManager().getConnection(server.getSystemUserInfo().getConnectionKey()).createStatement();
				ResultSet rs = s.executeQuery("select wonum, status from workorder where workorderid in (5000, 5010, 5020) order by wonum")) {
			rs.next();
			// The parent keeps its APPR status, so only the selected work orders change.
			assertEquals("5000 APPR", rs.getString(1) + " " + rs.getString(2));
			rs.next();
			assertEquals("5000-10 INPRG", rs.getString(1) + " " + rs.getString(2));
			rs.next();
			assertEquals("5000-20 INPRG", rs.getString(1) + " " + rs.getString(2));
		}
		// the Gantt's rows of both tasks show the new status; the success message is the only one
		assertEquals(2, pushed.size());
		// The second pushed event is the row of the second task, and its arguments must carry the
		// new status.
		assertTrue(((String) pushed.get(1).getParameter("client_event_args")).contains("INPRG"));
		// Exactly one warning means no other message was raised besides the success one checked
		// next.
		assertEquals(1, session.getWarnings().size());
		assertEquals("StatusChangeSuccess", session.getWarnings().get(0).getErrorKey());
	}
}
