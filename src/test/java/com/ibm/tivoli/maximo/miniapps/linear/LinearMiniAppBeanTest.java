/*
 * Checks the linear-asset grid's first two data events against rows inserted for asset LIN1. The
 * test inserts the asset, one work order lying between measures 2 and 4.5, and one feature. It
 * then builds a session whose request reads a mutable parameter map and whose response writes into
 * a StringWriter. The application bean holds the asset set, and the LinearMiniAppBean is
 * registered for a MiniAppControl. get_root_data is posted first. The body is then emptied and a
 * Data parameter naming the work-order list row is set, so that get_child_data answers that list's
 * children.
 */
package com.ibm.tivoli.maximo.miniapps.linear;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.miniapps.MiniAppPage;
import com.ibm.tivoli.maximo.miniapps.control.MiniAppControl;

import psdi.mbo.MboSetRemote;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/**
 * The linear-asset grid on the record of a linear asset (LIN1, 0 to 12.5): get_root_data, posted through
 * MiniAppControl.event_fetch, answers the asset's lists (work orders, features) as expandable rows; get_child_data of
 * the work orders answers one row per work order on the asset, its element between its start and end measures.
 */
public class LinearMiniAppBeanTest
{
	/**
	 * Runs after each test so that every test starts its own server.
	 */
	@After
	public void stop()
	{
		FreshServer.stop();
	}

	@Test
	public void rootAndChildDataAreTheRecordsLinearData() throws Exception
	{
		MXServer server = FreshServer.start();
		// Inserts an asset spanning 0 to 12.5, a work order from 2 to 4.5 on it, and a bridge
		// feature from 7 to 7.2.
		try (Statement s = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey()).createStatement())
		{
			s.executeUpdate("insert into asset (assetid, assetnum, siteid, description, frommeasure, tomeasure) values (901, 'LIN1', 'BEDFORD', 'Road A1', 0, 12.5)");
			s.executeUpdate("insert into workorder (workorderid, wonum, description, siteid, orgid, assetnum, startmeasure, endmeasure) values "
					+ "(9101, '9101', 'Resurface lane', 'BEDFORD', 'EAGLENA', 'LIN1', 2, 4.5)");
			s.executeUpdate("insert into assetfeature (assetfeatureid, assetnum, siteid, label, description, startmeasure, endmeasure) values "
					+ "(9201, 'LIN1', 'BEDFORD', 'BR1', 'Bridge', 7, 7.2)");
		}
		final StringWriter body = new StringWriter();
		// Read by the request on every call, so putting Data into it later changes what the next
		// event sees without building a new request.
		final Map<String, String> params = new HashMap<String, String>();
		WebClientSession session = new WebClientSession();
		// There is no HttpSession; the request and response are built over params and body.
		session.setRequest(MiniAppPage.request(null, params), MiniAppPage.response(body));
		session.setUserInfo(server.getSystemUserInfo());
		final MboSetRemote assets = server.getMboSet("ASSET", server.getSystemUserInfo());
		assets.setWhere("assetnum = 'LIN1'");
		AppInstance app = new AppInstance();
		// The asset set is the record the grid is opened on.
		app.setDataBean(new AppBean()
		{
			{
				mboSetRemote = assets;
			}
		});
		// The bean is registered under the control's datasrc id before MiniAppPage.control
		// instantiates it.
		LinearMiniAppBean bean = new LinearMiniAppBean();
		app.addDataBean("linear_bean", bean);
		session.setCurrentApp(app);
		MiniAppControl control = MiniAppPage.control(session, app, "linear_bean");
		// the framework sets the bean up for its control and session
		bean.setCreator(control);
		bean.setupBean(session);

		// The root row's id is the asset number, and its Items hold two lists. The work-order
		// list's id is the asset number followed by --workorders, and its Count of 1 matches the
		// single inserted work order.
		assertEquals(1, MiniAppPage.post(control, "get_root_data"));
		JSONObject root = (JSONObject) ((JSONArray) JSONObject.parse(body.toString()).get("Body")).get(0);
		assertEquals("LIN1", root.get("id"));
		JSONArray lists = (JSONArray) root.get("Items");
		assertEquals(2, lists.size());
		JSONObject workOrders = (JSONObject) lists.get(0);
		assertEquals("LIN1--workorders", workOrders.get("id"));
		assertEquals("Work order", workOrders.get("name"));
		assertEquals(1L, ((Number) workOrders.get("Count")).longValue());
		assertEquals("Features", ((JSONObject) lists.get(1)).get("name"));

		// The buffer is emptied so the next parse sees only the child answer. Data names the list
		// row whose children get_child_data must answer, in the same Body/id shape the grid sends.
		body.getBuffer().setLength(0);
		params.put("Data", "{\"Body\":[{\"id\":\"LIN1--workorders\"}]}");
		assertEquals(1, MiniAppPage.post(control, "get_child_data"));
		JSONObject list = (JSONObject) ((JSONArray) JSONObject.parse(body.toString()).get("Body")).get(0);
		JSONObject wo = (JSONObject) ((JSONArray) list.get("Items")).get(0);
		assertEquals("9101 Resurface lane", wo.get("name"));
		// run is itself a JSON array in a string. For work order 9101, Start is its start measure
		// 2, Duration is 4.5 - 2 = 2.5, and Text is the work order number.
		JSONObject element = (JSONObject) ((JSONArray) JSONArray.parse((String) wo.get("run"))).get(0);
		assertEquals(2.0, ((Number) element.get("Start")).doubleValue(), 0);
		assertEquals(2.5, ((Number) element.get("Duration")).doubleValue(), 0);
		assertEquals("9101", element.get("Text"));
	}
}
