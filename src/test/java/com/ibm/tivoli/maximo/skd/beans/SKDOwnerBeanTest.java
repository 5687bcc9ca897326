/*
 * The session's queueEvent is overridden so that events sent by the beans are collected in a list
 * and not dispatched. The request carries a selection parameter naming work orders 5010 and 5020.
 * The person search bean is initialized first, then the owner bean, with the search as its parent
 * and a PERSONGROUPVIEW set narrowed to group MECHS. Choosing row 0 of owner_table must set the
 * owner and owner group of both selected tasks, leave parent 5000 unchanged, and end with a
 * dialogok event.
 */
package com.ibm.tivoli.maximo.skd.beans;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.ibm.tivoli.maximo.miniapps.MiniAppPage;

import psdi.mbo.MboSetRemote;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.session.WebClientSession;

/** The owner dialog opened over tasks 5000-10 and 5000-20 of SKDDEMO: picking WILSON (group MECHS) gives both that owner. */
public class SKDOwnerBeanTest {
	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void selectedPersonBecomesOwnerOfTheSelectedWorkOrders() throws Exception {
		final MXServer server = FreshServer.start();
		final List<WebClientEvent> sent = new ArrayList<WebClientEvent>();
		final WebClientSession session = new WebClientSession() {
			public void queueEvent(WebClientEvent evt) {
				sent.add(evt);
			}
		};
		session.setUserInfo(server.getSystemUserInfo());
		// The selection is a bracketed list of workorderid values; the request has no HTTP session
		// behind it.
		session.setRequest(MiniAppPage.request(null, Collections.singletonMap("selection", "[5010,5020]")), null);
		final AppInstance application = new AppInstance();
		application.setId("SCHEDULER");
		application.setWebClientSession(session);
		application.setDataBean(MiniAppPage.demoProjectBean(session));
		// the person search dialog over the selection, then its owner list (the persons of group MECHS)
		final SKDPersonSearchBean search = new SKDPersonSearchBean() {
			{
				app = application;
				clientSession = session;
			}
		};
		// The search bean is initialized before the owner bean is built, because the owner bean
		// takes it as its parent.
		search.initialize();
		final MboSetRemote persons = server.getMboSet("PERSONGROUPVIEW", server.getSystemUserInfo());
		// Only persons of group MECHS remain in the set, so row 0, chosen below, is expected to be
		// WILSON.
		persons.setQbe("persongroup", "MECHS");
		// This event is made current before owner.initialize runs, so anything the bean reads from
		// the current event during initialization is this selectowner event.
		session.setCurrentEvent(new WebClientEvent("selectowner", "5000", "5000", session));
		SKDOwnerBean owner = new SKDOwnerBean() {
			{
				app = application;
				clientSession = session;
				sessionContext = session;
				parent = search;
				mboSetRemote = persons;
			}
		};
		owner.initialize();

		// The value "0" picks the first row of the persons set in the table owner_table.
		session.setCurrentEvent(new WebClientEvent("selectrecord", "owner_table", "0", session));
		assertEquals(1, owner.selectrecord());

		try (Statement s = server.getDBManager().getConnection(server.getSystemUserInfo().getConnectionKey()).createStatement();
				ResultSet rs = s.executeQuery("select wonum, owner, ownergroup from workorder where workorderid in (5000, 5010, 5020) order by wonum")) {
			rs.next();
			// getString returns null for a null column, and string concatenation renders that as
			// "null", so this checks that both owner and ownergroup of parent 5000 stay empty.
			assertEquals("5000 null null", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
			rs.next();
			assertEquals("5000-10 WILSON MECHS", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
			rs.next();
			assertEquals("5000-20 WILSON MECHS", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
		}
		// Only the last collected event is checked, so earlier events sent during the action do
		// not affect the result.
		assertEquals("dialogok", sent.get(sent.size() - 1).getType());
	}
}
