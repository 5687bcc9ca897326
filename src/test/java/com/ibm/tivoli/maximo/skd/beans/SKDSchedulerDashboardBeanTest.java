/*
 * Three default-scenario SCHEDACM projects are inserted: one created by the current user and
 * private, one public from another user, and one private from another user. The dashboard bean is
 * set up under a plain AppBean over project 101 as its parent. It must list 2 projects, the user's
 * own and the public one, leaving out the other user's private project 203. Ordering by
 * skdprojectid fixes the rows as 201 then 202.
 */
package com.ibm.tivoli.maximo.skd.beans;

import static org.junit.Assert.assertEquals;

import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.session.WebClientSession;

/** The scheduler dashboard's list under a project application: the user's and the public default SCHEDACM projects. */
public class SKDSchedulerDashboardBeanTest {
	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void listsTheDefaultProjectsOfTheUserAndThePublicOnes() throws Exception {
		MXServer server = FreshServer.start();
		UserInfo ui = server.getSystemUserInfo();
		try (Statement s = server.getDBManager().getConnection(ui.getConnectionKey()).createStatement()) {
			// createby is the session user's name, so this row counts as the user's own project.
			s.executeUpdate("insert into skdproject (skdprojectid, name, usewith, dfltscenario, createby, ispublic) values (201, 'ACMMINE', 'SCHEDACM', 1, '" + ui.getUserName() + "', 0)");
			s.executeUpdate("insert into skdproject (skdprojectid, name, usewith, dfltscenario, createby, ispublic) values (202, 'ACMPUB', 'SCHEDACM', 1, 'OTHER', 1)");
			s.executeUpdate("insert into skdproject (skdprojectid, name, usewith, dfltscenario, createby, ispublic) values (203, 'ACMPRIV', 'SCHEDACM', 1, 'OTHER', 0)");
		}
		WebClientSession session = new WebClientSession();
		session.setUserInfo(ui);
		final MboSetRemote projects = server.getMboSet("SKDPROJECT", ui);
		projects.setWhere("skdprojectid = 101");
		final AppBean project = new AppBean() {
			{
				mboSetRemote = projects;
			}
		};
		SKDSchedulerDashboardBean dashboard = new SKDSchedulerDashboardBean() {
			{
				// The initializer sets the parent before setupBean, so the dashboard is built
				// under the project application's bean.
				parent = project;
			}
		};
		dashboard.setupBean(session);

		MboSetRemote list = dashboard.getMboSet();
		// Without an order, the indexes checked below would depend on the database's row order.
		list.setOrderBy("skdprojectid");
		assertEquals(2, list.count());
		assertEquals("ACMMINE", list.getMbo(0).getString("NAME"));
		assertEquals("ACMPUB", list.getMbo(1).getString("NAME"));
	}
}
