package com.ibm.tivoli.maximo.skd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/**
 * A scheduler query's default object: the server holds no licence key, so every activity-style query
 * defaults to the work-order change object instead of the project's own kind of object.
 */
public class SKDQueryTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void withoutTheSchedulerLicenceActivityQueriesDefaultToWOChange() throws Exception {
		FreshServer.start();
		UserInfo ui = MXServer.getMXServer().getSystemUserInfo();
		// The default asserted below holds only while the server has no licence keys.
		assertTrue(MXServer.getMXServer().getLicenseKeys().isEmpty());
		MboSetRemote queries = MXServer.getMXServer().getMboSet("SKDQUERY", ui);
		queries.setWhere("skdqueryid = 1");
		SKDQueryRemote query = (SKDQueryRemote) queries.getMbo(0);

		// Both the activity and the location-activity query kinds get the same default.
		assertEquals("WOCHANGE", query.getDefaultObjectName("SKDACTQUERY"));
		assertEquals("WOCHANGE", query.getDefaultObjectName("SKDLOCACTQUERY"));
	}
}
