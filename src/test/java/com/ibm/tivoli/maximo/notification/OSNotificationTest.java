package com.ibm.tivoli.maximo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.SecurityService;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

public class OSNotificationTest {
	@After
	public void tearDown() {
		FreshServer.stop();
	}

	/** A subscribed user gets an osusernotification row when a record of the structure is added. */
	@Test
	public void addedAssetNotifiesSubscriber() throws Exception {
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			s.execute("insert into osevent (oseventid, intobjectname, eventname, description, onadd) values (1, 'MXASSET', 'NEWASSET', 'Asset added', 1)");
			s.execute("insert into osusersubscription (osusersubscriptionid, intobjectname, eventname, eventforuser, usernotftype, active) values (1, 'MXASSET', 'NEWASSET', 'WILSON', 'SILENT', 1)");
		}
		OSEventCache.getInstance().reload();
		OSSubscriptionCache.getInstance().reload();

		MboSetRemote assets = server.getMboSet("ASSET", ((SecurityService) server.lookup("SECURITY")).getSystemUserInfo());
		MboRemote asset = assets.add();
		asset.setValue("assetnum", "NOTF1");
		asset.setValue("siteid", "BEDFORD");
		assets.save();

		try (Statement s = con.createStatement();
				ResultSet rs = s.executeQuery("select eventname, intobjectname, eventforuser, objectid from osusernotification")) {
			assertTrue(rs.next());
			assertEquals("NEWASSET", rs.getString(1));
			assertEquals("MXASSET", rs.getString(2));
			assertEquals("WILSON", rs.getString(3));
			assertEquals(asset.getUniqueIDValue(), rs.getLong(4));
		}
	}
}
