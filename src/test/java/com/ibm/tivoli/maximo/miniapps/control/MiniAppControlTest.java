/*
 * Checks that a posted mini-app event reaches the annotated method of the data bean registered as
 * the control's datasrc, and what the response receives. Every test shares one setUp: a proxy
 * response writes its body into a StringWriter and records its other calls in a map. The session
 * has a PLANNER user and an application whose data bean is a ProjectBean. The tests then post a
 * known event, an unknown one and one whose handler throws, and read the JSON body, the recorded
 * status or content type, and the session's warnings.
 */
package com.ibm.tivoli.maximo.miniapps.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.MiniAppPage;
import com.ibm.tivoli.maximo.miniapps.control.annotations.MXEvent;
import com.ibm.tivoli.maximo.miniapps.control.annotations.MXEventParam;

import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/**
 * A posted mini-app event goes through MiniAppControl.event_fetch and MXEventManager to the
 * bean's @MXEvent method; what it returns is written as JSON, and failures answer the error JSON.
 */
public class MiniAppControlTest
{
	public static class ProjectBean extends DataBean
	{
		/**
		 * Two names are given for start; the test posts only date and start still gets its value.
		 * produces sets the content type the test reads back as text/json.
		 */
		@MXEvent(value = "create_ui", produces = "text/json")
		public JSONObject createUI(WebClientSession sess, @MXEventParam("projectid") String projectId,
				@MXEventParam({ "startDate", "date" }) long start, @MXEventParam("selection") JSONObject selection)
		{
			JSONObject o = new JSONObject();
			o.put("project", projectId);
			o.put("start", start);
			o.put("selected", selection.get("id"));
			o.put("user", sess.getUserInfo().getUserName());
			return o;
		}

		/**
		 * Throws an application error with group skd and key noproject. The test expects a 400
		 * status, error JSON, and this key as the session's first warning.
		 */
		@MXEvent("async_fail")
		public JSONObject fail() throws MXException
		{
			throw new MXApplicationException("skd", "noproject");
		}
	}

	private MiniAppControl control;
	private WebClientSession session;
	private final StringWriter body = new StringWriter();
	/**
	 * Records response calls by method name: a single argument is stored as it is, and two
	 * arguments as "first=second". So setStatus(400) is stored as the Integer 400.
	 */
	private final Map<String, Object> sent = new HashMap<String, Object>();

	@Before
	public void setUp()
	{
		HttpServletResponse resp = MiniAppPage.proxy(HttpServletResponse.class, (proxy, m, args) -> {
					if (m.getName().equals("getWriter"))
						return new PrintWriter(body, true);
					if (args != null && args.length > 0)
						sent.put(m.getName(), args.length == 1 ? args[0] : args[0] + "=" + args[1]);
					return null;
				});
		session = new WebClientSession();
		// There is no request object here, because MiniAppPage.post puts the parameters into the
		// WebClientEvent itself.
		session.setRequest(null, resp);
		session.setUserInfo(new UserInfo("PLANNER", "PLANNER", true));
		AppInstance app = new AppInstance();
		app.setDataBean(new ProjectBean());
		// The same ProjectBean is both the application's data bean and the bean registered under
		// skd_bean, which the control's datasrc names.
		app.addDataBean("skd_bean", app.getDataBean());
		session.setCurrentApp(app);
		control = MiniAppPage.control(session, app, "skd_bean");
	}

	@Test
	public void eventReachesAnnotatedMethodAndAnswersJson() throws Exception
	{
		// Parameters are posted as name/value text pairs. The handler receives 1001 as a string,
		// the date as a long and selection as parsed JSON.
		assertEquals(1, MiniAppPage.post(control, "create_ui", "projectid", "1001", "date", "1700000000000", "selection", "{\"id\":\"WO-1\"}"));
		JSONObject reply = JSONObject.parse(body.toString());
		assertEquals("1001", reply.get("project"));
		assertEquals(1700000000000L, ((Number) reply.get("start")).longValue());
		assertEquals("WO-1", reply.get("selected"));
		assertEquals("PLANNER", reply.get("user"));
		assertEquals("text/json", sent.get("setContentType"));
	}

	@Test
	public void unknownEventAnswersErrorJson() throws Exception
	{
		// An event with no matching method still answers 1. The failure shows instead as status
		// 400, error 1 in the body and one warning on the session.
		assertEquals(1, MiniAppPage.post(control, "no_such_event"));
		assertEquals(400, sent.get("setStatus"));
		JSONObject reply = JSONObject.parse(body.toString());
		assertEquals(1L, ((Number) reply.get("error")).longValue());
		assertEquals(1, session.getWarnings().size());
	}

	@Test
	public void handlerErrorIsReportedToTheUser() throws Exception
	{
		// The return value is not checked; only the recorded status, the body and the warning's
		// key are.
		MiniAppPage.post(control, "async_fail");
		assertEquals(400, sent.get("setStatus"));
		assertTrue(body.toString().contains("\"error\":1"));
		assertEquals("noproject", session.getWarnings().get(0).getErrorKey());
	}
}
