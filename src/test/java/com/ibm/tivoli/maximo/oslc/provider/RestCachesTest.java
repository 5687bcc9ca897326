/*
 * Starts a fresh server, confirms every listed cache name is registered, and reads two caches
 * before any change. It then inserts an event and its condition straight through JDBC and reloads
 * the OSEVENT cache. The order matters: the inserts bypass the caches, so the lookup before the
 * reload returns null and only the lookups after it see the event, its condition and its
 * description.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import com.ibm.tivoli.maximo.notification.OSEventCache;
import com.ibm.tivoli.maximo.notification.OSEventInfo;

import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** The REST caches: registered by the server's start, loaded from their tables, reloaded on demand. */
public class RestCachesTest {
	@After
	public void tearDown() {
		FreshServer.stop();
	}

	@Test
	public void serverStartRegistersTheCachesAndAReloadReadsNewRows() throws Exception {
		MXServer server = FreshServer.start();
		for (String name : Arrays.asList("OSLCACT", "SPDEFN", "RESTSYSACT", "IMGLIB", "DOMMETA", "DOMETAG", "APILINKRES", "OSLCRESTYPE",
				"USEREP", "USERDV", "RECTOUCH", "APIACCESS", "LOCDATA", "OSEVENT", "OSTEMPL", "EXPFUNC", "GBTEMPDATA", "OSLCBUS", "SCRIPT", "UITEXTDATA", "OSLCRES", "NOTFMSG")) {
			// The message carries the full list of registered names, so a missing one is easy to
			// spot.
			assertTrue(name + " " + server.getMaximoCacheNames(), server.getMaximoCacheNames().contains(name));
		}
		assertEquals("com.ibm.tivoli.maximo.oslc.provider.action.AddImageActionHandler", RESTSysActionCache.getInstance().getImplClass("addimage"));
		assertNull(OSEventCache.getInstance().getEventInfo("MXWO", "WOSTATUS"));

		DBManager db = server.getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			// Event id 1 has onupdate set to 1, which isOnUpdate reports as true below; the
			// condition row is tied to it by structure and event name.
			s.execute("insert into osevent (oseventid, intobjectname, eventname, description, onupdate, usewith) values (1, 'MXWO', 'WOSTATUS', 'Status changed', 1, 'NOTIFICATION')");
			s.execute("insert into oseventcondition (intobjectname, eventname, attributename, operator, value) values ('MXWO', 'WOSTATUS', 'STATUS', '=', 'APPR')");
		}
		server.getFromMaximoCache("OSEVENT").reload();

		OSEventInfo info = OSEventCache.getInstance().getEventInfo("MXWO", "WOSTATUS");
		assertTrue(info.isOnUpdate());
		assertEquals("STATUS", info.getConditions().get(0).getAttributeName());
		// The description comes from the same inserted event row; the third argument is passed as
		// null.
		assertEquals("Status changed", OSEventCache.getInstance().getEventDesc("MXWO", "WOSTATUS", null));
	}
}
