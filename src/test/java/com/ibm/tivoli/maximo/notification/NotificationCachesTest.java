/*
 * Checks the record-touched and API-access caches that a fresh server registers, and the touch log
 * they read. Records are registered through ResourceMetaMemoryTable, and the cache is reloaded
 * before it is queried.
 */
package com.ibm.tivoli.maximo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import psdi.server.FreshServer;
import psdi.server.MXServer;

/** The record-touched and API-access caches the server registers at its start, and the touch log behind them. */
public class NotificationCachesTest {
	@After
	public void tearDown() {
		FreshServer.stop();
	}

	@Test
	public void touchedRecordIsLoggedOnceAndSeenAfterReload() throws Exception {
		MXServer server = FreshServer.start();
		RecordTouchedCacheImpl cache = RecordTouchedCache.getInstance();
		// Nothing is logged yet, so record 7 reads as untouched for WILSON.
		assertFalse(cache.isRecordTouched("MXASSET", 7L, "WILSON"));

		ResourceMetaMemoryTable.registerRecordTouched("MXASSET", "WILSON", 7L);
		// The reload sits between the registration and the checks that follow.
		cache.reload();
		assertTrue(cache.isRecordTouched("MXASSET", 7L, "WILSON"));
		assertTrue(cache.isRecordInTouchLog("MXASSET", 7L));

		// Registering the same record and user a second time adds no row, so the count stays at 1.
		ResourceMetaMemoryTable.registerRecordTouched("MXASSET", "WILSON", 7L);
		java.sql.Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
		try (java.sql.ResultSet rs = con.createStatement().executeQuery("select count(*) from osrecordtouchlog")) {
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
	}

	@Test
	public void touchAndAccessCachesAreRegisteredUnderTheirOwnNames() throws Exception {
		MXServer server = FreshServer.start();
		assertTrue(server.getFromMaximoCache("RECTOUCH") instanceof RecordTouchedCacheImpl);
		assertTrue(server.getFromMaximoCache("APIACCESS") instanceof APIAccessedCacheImpl);
		// Each cache name gives its own instance.
		assertNotSame(server.getFromMaximoCache("RECTOUCH"), server.getFromMaximoCache("APIACCESS"));
	}
}
