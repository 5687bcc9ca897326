package com.ibm.tivoli.maximo.skd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/**
 * The object-name field of a scheduler query: which objects a project's activity query may name. The server
 * holds no licence key, so the scheduler's work order, PM and crew objects are not offered.
 */
public class FldSKDQueryObjectNameTest {

	@After
	public void stop() {
		// Each test starts its own server, so it is stopped after every test, pass or fail, and
		// the next one gets a fresh one.
		FreshServer.stop();
	}

	@Test
	public void withoutTheSchedulerLicenceWorkOrdersAreNotOffered() throws Exception {
		FreshServer.start();
		UserInfo ui = MXServer.getMXServer().getSystemUserInfo();
		// The exclusions checked below hold only while the server has no licence keys; with keys
		// loaded this test would not hold.
		assertTrue(MXServer.getMXServer().getLicenseKeys().isEmpty());
		MboSetRemote projects = MXServer.getMXServer().getMboSet("SKDPROJECT", ui);
		projects.setWhere("skdprojectid = 101");
		MboRemote project = projects.getMbo(0);
		MboRemote query = project.getMboSet("SKDACTQUERY").getMbo(0);

		FldSKDQueryObjectName field = new FldSKDQueryObjectName(((Mbo) query).getMboValue("OBJECTNAME"));
		MboSetRemote list = field.getList();

		// The criteria are the failure message, so a mismatch shows the full clause the field
		// produced.
		assertTrue(field.getListCriteria(), field.getListCriteria().contains("objectname not in ('WORKORDER', 'PM') and objectname not like 'AMCREW%'"));
		List<String> offered = new ArrayList<String>();
		// getMbo returns null past the last row, which ends the loop without a count.
		for (int i = 0; list.getMbo(i) != null; i++) {
			offered.add(list.getMbo(i).getString("OBJECTNAME"));
		}
		assertFalse(offered.toString(), offered.contains("WORKORDER"));
	}
}
