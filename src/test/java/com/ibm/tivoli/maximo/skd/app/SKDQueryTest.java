package com.ibm.tivoli.maximo.skd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboSetInfo;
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
		assertTrue(MXServer.getMXServer().getLicenseKeys().isEmpty());
		try (Statement s = MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey()).createStatement()) {
			s.executeUpdate("insert into maxobject (objectname, classname, entityname) values ('SKDQUERY', 'com.ibm.tivoli.maximo.skd.app.SKDQuerySet', 'SKDQUERY')");
		}
		MboSetInfo.clearCache();
		MboSetRemote queries = MXServer.getMXServer().getMboSet("SKDQUERY", ui);
		queries.setWhere("skdqueryid = 1");
		SKDQueryRemote query = (SKDQueryRemote) queries.getMbo(0);

		assertEquals("WOCHANGE", query.getDefaultObjectName("SKDACTQUERY"));
		assertEquals("WOCHANGE", query.getDefaultObjectName("SKDLOCACTQUERY"));
	}
}
