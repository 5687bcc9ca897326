package com.ibm.tivoli.maximo.oslc.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;

import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXException;

/** Job 15: a provider's migration package where clauses; an unknown provider is refused. */
public class OslcProviderMigratorTest {
	@AfterClass
	public static void stop() {
		FreshServer.stop();
	}

	@Test
	public void providerWhereClausesAndUnknownProvider() throws Exception {
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (PreparedStatement ps = con.prepareStatement("insert into oslcprovider (providername, endpointname) values (?, ?)")) {
			ps.setString(1, "PRV1");
			ps.setString(2, "EP1");
			ps.executeUpdate();
			ps.setString(1, "PRV2");
			ps.setString(2, null);
			ps.executeUpdate();
		} finally {
			db.freeConnection(db.getSystemConnectionKey());
		}

		OslcProviderMigrator m = new OslcProviderMigrator(null, server.getSystemUserInfo());
		try {
			m.migrateProvider("NOSUCH");
			fail("unknown provider accepted");
		} catch (MXException e) {
			assertEquals("invalidoslcprovider", e.getErrorKey());
		}

		m.providerInfo = OslcProviderCache.getInstance().getProvider("PRV1");
		Map<String, String> where = m.buildDMWhereClause();
		assertEquals("endpointname = 'EP1'", where.get("DMMAXENDPOINT"));
		assertEquals("providerName = 'PRV1'", where.get("DMOSLCPROVIDER"));

		m.providerInfo = OslcProviderCache.getInstance().getProvider("PRV2");
		assertEquals("1=2", m.buildDMWhereClause().get("DMMAXENDPOINT"));
	}
}
