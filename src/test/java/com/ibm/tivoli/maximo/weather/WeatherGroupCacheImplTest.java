package com.ibm.tivoli.maximo.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** The weather group cache: the weather organization's settings and its groups, registered at the server's start. */
public class WeatherGroupCacheImplTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void groupsShareTheirOrganizationsSettings() throws Exception {
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			s.execute("insert into weatherorg (org, clientid, serverurl) values ('WX1', 'client-1', 'http://127.0.0.1:8092/')");
			s.execute("insert into weathergroup (org, groupname) values ('WX1', 'NORTH')");
			s.execute("insert into weathergroup (org, groupname) values ('WX1', 'SOUTH')");
		}
		WeatherGroupCacheImpl cache = (WeatherGroupCacheImpl) server.getFromMaximoCache("WETHERGROUP");
		assertNull(cache.getOrgInfo());
		cache.reload();
		assertEquals("client-1", cache.getOrgInfo().getClientId());
		assertNull(cache.getOrgInfo().getClientSecret());
		assertSame(cache.getOrgInfo(), cache.getOrgInfoForGroup("SOUTH"));
		assertEquals("NORTH", cache.getGroupInfo("NORTH").getGroupName());
		assertEquals("http://127.0.0.1:8092/", cache.getOrgInfoForGroup("NORTH").getServerURL());
	}
}
