package com.ibm.tivoli.maximo.miniapps.linear;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.junit.Test;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.MiniAppPage;
import com.ibm.tivoli.maximo.miniapps.control.MiniAppControl;

import psdi.security.UserInfo;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/**
 * The linear-asset grid: a posted get_root_data reaches the bean through MiniAppControl.event_fetch
 * and answers the grid's rows as JSON. With no answer from the linear service, the bean shows its
 * sample tree: the root, its groups (collapsed, expandable) and the group "work" with its deferred lists.
 */
public class LinearMiniAppBeanTest
{
	@Test
	public void rootDataEventAnswersTheLinearTree() throws Exception
	{
		final StringWriter body = new StringWriter();
		WebClientSession session = new WebClientSession();
		session.setRequest(null, MiniAppPage.response(body));
		session.setUserInfo(new UserInfo("PLANNER", "PLANNER", true));
		AppInstance app = new AppInstance();
		LinearMiniAppBean bean = new LinearMiniAppBean();
		app.setDataBean(bean);
		app.addDataBean("linear_bean", bean);
		session.setCurrentApp(app);
		MiniAppControl control = MiniAppPage.control(session, app, "linear_bean");
		// the framework sets the bean up for its control and session
		bean.setCreator(control);
		bean.setupBean(session);

		assertEquals(1, MiniAppPage.post(control, "get_root_data"));

		JSONObject root = (JSONObject) ((JSONArray) JSONObject.parse(body.toString()).get("Body")).get(0);
		assertEquals("UsingSampleData", root.get("id"));
		JSONArray groups = (JSONArray) root.get("Items");
		assertEquals(4, groups.size());
		JSONObject work = (JSONObject) groups.get(0);
		assertEquals("UsingSampleData--work", work.get("id"));
		assertEquals("Work", work.get("name"));
		assertEquals(0L, ((Number) work.get("Expanded")).longValue());
		JSONObject workOrders = (JSONObject) ((JSONArray) work.get("Items")).get(0);
		assertEquals("UsingSampleData--work--workorders", workOrders.get("id"));
		assertEquals(1L, ((Number) workOrders.get("Count")).longValue());
		assertEquals("UsingSampleData--specifications", ((JSONObject) groups.get(3)).get("id"));
	}
}
