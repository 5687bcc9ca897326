/*
 * Seeds two OSLC providers and one end point by JDBC, then checks the migrator. An unknown
 * provider is refused. The where clauses for the data-migration objects follow the provider's end
 * point. A full migration of PRV1 stages one end point record and one provider record in an
 * OSLCPROVIDER package. The system connection is freed after each use and fetched again.
 */
package com.ibm.tivoli.maximo.oslc.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;

import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXException;

/** A provider's migration package where clauses and the migration; an unknown provider is refused. */
public class OslcProviderMigratorTest {
	@AfterClass
	public static void stop() {
		FreshServer.stop();
	}

	@Test
	public void providerWhereClausesMigrationAndUnknownProvider() throws Exception {
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		// PRV1 points at EP1, while PRV2 has no end point.
		try (PreparedStatement ps = con.prepareStatement("insert into oslcprovider (providername, endpointname) values (?, ?)")) {
			ps.setString(1, "PRV1");
			ps.setString(2, "EP1");
			ps.executeUpdate();
			ps.setString(1, "PRV2");
			ps.setString(2, null);
			ps.executeUpdate();
			// Only EP1 exists in maxendpoint.
			con.createStatement().execute("insert into maxendpoint (endpointname, handlername) values ('EP1', 'HTTP')");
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

		// The providerInfo field is set directly from the provider cache, so the where clauses can
		// be built without running a migration.
		m.providerInfo = OslcProviderCache.getInstance().getProvider("PRV1");
		Map<String, String> where = m.buildDMWhereClause();
		assertEquals("endpointname = 'EP1'", where.get("DMMAXENDPOINT"));
		assertEquals("providerName = 'PRV1'", where.get("DMOSLCPROVIDER"));

		m.providerInfo = OslcProviderCache.getInstance().getProvider("PRV2");
		// With no end point the clause is 1=2, which matches no row, so no end point is staged.
		assertEquals("1=2", m.buildDMWhereClause().get("DMMAXENDPOINT"));

		// the whole migration: package OSLCPROVIDER extracted (the provider's and its end point's records staged) and distributed
		new OslcProviderMigrator(null, server.getSystemUserInfo()).migrateProvider("PRV1");
		con = db.getConnection(db.getSystemConnectionKey());
		// Rows are ordered by cfgdataorder, so the end point's staging row comes before the
		// provider's. Each has a record count of 1, and the provider's content decoded as UTF-8
		// names PRV1.
		try (ResultSet rs = con.createStatement().executeQuery("select p.status, s.cfgobject, s.recordcount, s.content from dmpackage p, dmpkgstaging s"
				+ " where s.package = p.package and p.pkgdefname = 'OSLCPROVIDER' order by s.cfgdataorder")) {
			assertTrue(rs.next());
			assertEquals("CREATED", rs.getString(1));
			assertEquals("DMMAXENDPOINT 1", rs.getString(2) + " " + rs.getInt(3));
			assertTrue(rs.next());
			assertEquals("DMOSLCPROVIDER 1", rs.getString(2) + " " + rs.getInt(3));
			assertTrue(new String(rs.getBytes(4), "UTF-8").contains("PRV1"));
			assertFalse(rs.next());
		} finally {
			db.freeConnection(db.getSystemConnectionKey());
		}
	}
}
