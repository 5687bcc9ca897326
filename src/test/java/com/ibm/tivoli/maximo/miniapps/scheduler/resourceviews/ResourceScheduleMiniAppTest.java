package com.ibm.tivoli.maximo.miniapps.scheduler.resourceviews;

import static org.junit.Assert.assertEquals;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.control.MiniAppControl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.session.WebClientSession;

/**
 * The resource schedule view (web mini-app) on SKDDEMO (101) of a fresh server: the page's data
 * event async_load_gantt_project, posted through MiniAppControl, answers the project's resources with
 * the work reserved on each.
 */
public class ResourceScheduleMiniAppTest {
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private final StringWriter body = new StringWriter();
	private WebClientSession session;
	private MiniAppControl control;

	@Before
	public void setUp() throws Exception {
		MXServer server = FreshServer.start();
		UserInfo ui = server.getSystemUserInfo();
		final HttpSession http = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpSession.class },
				(p, m, a) -> m.getName().equals("getAttribute") ? attributes.get(a[0])
						: m.getName().equals("setAttribute") ? attributes.put((String) a[0], a[1]) : null);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getSession") ? http : null);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class }, (p, m, a) -> m.getName().equals("getWriter") ? new PrintWriter(body, true) : null);
		session = new WebClientSession();
		session.setUserInfo(ui);
		session.setRequest(request, response);
		final MboSetRemote projects = server.getMboSet("SKDPROJECT", ui);
		projects.setWhere("skdprojectid = 101");
		final WebClientSession s = session;
		AppInstance app = new AppInstance();
		app.setId("schedacm");
		app.setDataBean(new AppBean() {
			{
				mboSetRemote = projects;
				clientSession = s;
			}
		});
		session.setCurrentApp(app);
		ResourceScheduleView view = new ResourceScheduleView();
		app.addDataBean("resourceview", view);
		view.setupBean(session);

		control = new MiniAppControl();
		control.setWebClientSession(session);
		control.setProperty("datasrc", "resourceview");
		control.setPage(new PageInstance(app));
		control.instantiatedatasrc();
	}

	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void projectDataAnswersResourcesWithTheirWork() throws Exception {
		WebClientEvent evt = new WebClientEvent("fetch", "resourceview_miniapp", null, session);
		evt.addParameter("mxeventname", "async_load_gantt_project");
		session.setCurrentEvent(evt);
		control.event_fetch();

		JSONArray rows = (JSONArray) ((JSONArray) JSONObject.parse(body.toString()).get("Body")).get(0);
		assertEquals(2, rows.size());
		JSONObject elect = (JSONObject) rows.get(0);
		assertEquals("CRAFT_ELECT_EAGLENA", elect.get("id"));
		JSONArray work = (JSONArray) elect.get("Items");
		assertEquals(1, work.size());
		assertEquals("WORKORDER_5000-20_BEDFORD_EAGLENA", ((JSONObject) work.get(0)).get("id"));
		JSONObject mech = (JSONObject) rows.get(1);
		assertEquals("WORKORDER_5000-10_BEDFORD_EAGLENA", ((JSONObject) ((JSONArray) mech.get("Items")).get(0)).get("id"));
	}
}
