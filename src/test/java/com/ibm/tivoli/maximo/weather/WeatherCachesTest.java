/*
 * The tests check the weather caches that the server registers at start. Each test starts a fresh
 * server, writes rows straight into the backing tables over a system connection, then fetches a
 * cache by its registered name. A cache shows nothing of those rows until reload is called, after
 * which lookups see them. Two caches also take a comma separated reload argument that adds one
 * entry, or drops it when "remove" is the last field.
 */
package com.ibm.tivoli.maximo.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** The weather caches registered at the server's start: the organization's settings and groups, and the assets under weather alerts. */
public class WeatherCachesTest {

	@After
	public void stop() {
		// Stops the server after each test so the next start loads the caches from an empty set of
		// these tables.
		FreshServer.stop();
	}

	@Test
	public void groupsShareTheirOrganizationsSettings() throws Exception {
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			// No client secret is inserted, which is why getClientSecret reads null after reload.
			s.execute("insert into weatherorg (org, clientid, serverurl) values ('WX1', 'client-1', 'http://127.0.0.1:8092/')");
			s.execute("insert into weathergroup (org, groupname) values ('WX1', 'NORTH')");
			s.execute("insert into weathergroup (org, groupname) values ('WX1', 'SOUTH')");
		}
		WeatherGroupCacheImpl cache = (WeatherGroupCacheImpl) server.getFromMaximoCache("WETHERGROUP");
		// The cache loaded at start, before these rows existed, so it knows no organization until
		// reload.
		assertNull(cache.getOrgInfo());
		cache.reload();
		assertEquals("client-1", cache.getOrgInfo().getClientId());
		assertNull(cache.getOrgInfo().getClientSecret());
		// Every group hands back the very object held for its organization, not a copy per group.
		assertSame(cache.getOrgInfo(), cache.getOrgInfoForGroup("SOUTH"));
		assertEquals("NORTH", cache.getGroupInfo("NORTH").getGroupName());
		assertEquals("http://127.0.0.1:8092/", cache.getOrgInfoForGroup("NORTH").getServerURL());
	}

	@Test
	public void alertImpactsAreKeptPerObjectAndDroppedWhenTheirLastAlertGoes() throws Exception {
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			s.execute("insert into alertimpacts (intobjectname, objectid) values ('MXWORKZONE', 7)");
			s.execute("insert into maxintobjdetail (intobjectname, objectname, objectorder) values ('MXASSETWX', 'ASSET', 1)");
		}
		WeatherAlertImpactCacheImpl cache = (WeatherAlertImpactCacheImpl) server.getFromMaximoCache("WALERT");
		cache.reload();
		assertTrue(cache.exists("WORKZONE", 7));
		// The argument "object,id" adds one entry; MXASSETWX resolves to ASSET through the
		// maxintobjdetail row inserted above, which is why that row is needed.
		cache.reload("MXASSETWX,42");
		assertTrue(cache.exists("ASSET", 42));
		// Only the id named in the argument is added, so 43 stays absent.
		assertFalse(cache.exists("ASSET", 43));
		// A third field "remove" drops that one entry.
		cache.reload("MXWORKZONE,7,remove");
		assertFalse(cache.exists("WORKZONE", 7));
	}

	@Test
	public void assetSubscriptionsAndMapPositionsLoadFromTheirTables() throws Exception {
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			s.execute("insert into weatherassetsub (weatherassetsubid, org, intobjectname, objectid, productcode, ownerid) values (1, 'ORG1', 'ASSET', 42, 'WXALERT', 'WILSON')");
			s.execute("insert into geoobjectcfg (objectname, relation, latcfg, loncfg) values ('ASSET', 'SERVICEADDRESS', 'LATITUDEY', 'LONGITUDEX')");
		}
		WeatherAssetCacheImpl cache = (WeatherAssetCacheImpl) server.getFromMaximoCache("WETHAST");
		// Before reload, even the row already in weatherassetsub is not visible.
		assertFalse(cache.exists("WXALERT", "ASSET", 42, "WILSON"));
		cache.reload();
		assertTrue(cache.exists("WXALERT", "ASSET", 42, "WILSON"));
		// The owner is part of the key: the same product, object and id under another owner does
		// not match.
		assertFalse(cache.exists("WXALERT", "ASSET", 42, "SMITH"));
		// The geoobjectcfg row reaches the data dictionary, where ASSET's latitude reads as
		// relation and column joined by a dot.
		assertEquals("SERVICEADDRESS.LATITUDEY", server.getMaximoDD().getMboSetInfo("ASSET").getLatitude());
		// Product, object, id and owner, followed by "remove", drop just that subscription.
		cache.reload("WXALERT,ASSET,42,WILSON,remove");
		assertFalse(cache.exists("WXALERT", "ASSET", 42, "WILSON"));
	}
}
