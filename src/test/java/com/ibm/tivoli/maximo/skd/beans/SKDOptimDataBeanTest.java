/*
 * Each test gets a server of its own and builds the optimization dialog bean by hand, with the
 * application whose data bean is the demonstration project supplied by
 * MiniAppPage.demoProjectBean. The test checks the scenario record the bean opens. It then checks
 * that a run with no schedule type is refused. Last, it checks that saving with an immediate
 * schedule type writes a projectscenario row linked both ways to its LABORMODPARAM input row.
 */
package com.ibm.tivoli.maximo.skd.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.tivoli.maximo.miniapps.MiniAppPage;

import psdi.mbo.MboRemote;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/** The optimization dialog of project SKDDEMO (101, type LABORMOD), opened and saved the way the web framework does it. */
public class SKDOptimDataBeanTest {
	private MXServer server;
	private SKDOptimDataBean bean;

	@Before
	public void start() throws Exception {
		// Started before each test and stopped after it, so the rows saveoptmz writes do not carry
		// into another test.
		server = FreshServer.start();
		final WebClientSession session = new WebClientSession();
		session.setUserInfo(server.getSystemUserInfo());
		final AppInstance application = new AppInstance();
		application.setDataBean(MiniAppPage.demoProjectBean(session));
		// The instance initializer of the anonymous subclass assigns the inherited fields before
		// getMbo is first called, so the bean already sees this application and session when it
		// opens its record.
		bean = new SKDOptimDataBean() {
			{
				app = application;
				clientSession = session;
				sessionContext = session;
			}
		};
	}

	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void opensTheScenarioOfTheProjectAndSavesItWithItsInput() throws Exception {
		MboRemote scenario = bean.getMbo();
		assertEquals("LABORMODPARAM", scenario.getString("inputobj"));
		assertEquals("LABORMOD", scenario.getString("optscenario"));

		// With scheduletype still unset, runoptmz must throw with the key cansubmitimmediateonly;
		// the fail call makes the test fail if it returns normally.
		try {
			bean.runoptmz();
			fail("no schedule type: only an immediate run may be submitted");
		} catch (MXApplicationException e) {
			assertEquals("cansubmitimmediateonly", e.getErrorKey());
		}

		scenario.setValue("scheduletype", "immediate");
		assertEquals(1, bean.saveoptmz());

		try (Statement s = server.getDBManager().getConnection(server.getSystemUserInfo().getConnectionKey()).createStatement();
				ResultSet rs = s.executeQuery("select p.scheduletype, p.inputobjid, l.labormodparamid from projectscenario p"
						+ " join labormodparam l on l.projectscenarioid = p.projectscenarioid where p.skdprojectid = 101")) {
			assertTrue(rs.next());
			assertEquals("immediate", rs.getString(1));
			// The scenario's inputobjid must equal the id of the labormodparam row joined to it
			// through projectscenarioid, so the link holds in both directions.
			assertEquals(rs.getLong(3), rs.getLong(2));
		}
	}
}
