/*
 * Checks that adding an ASSET record through the MXASSET structure's event produces notification
 * output for its subscribers. Each test starts a fresh server and seeds osevent and
 * osusersubscription rows with plain JDBC on the system connection. It then reloads the event and
 * subscription caches, plus the message template cache where one is used, before doing anything
 * that raises the event. The results are read straight from the notification tables through the
 * same connection. tearDown stops the server after every test, and each test starts its own, so
 * the tests can reuse id 1.
 */
package com.ibm.tivoli.maximo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.SecurityService;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

public class OSNotificationTest {
	/**
	 * Runs after every test, failed ones included, so a server left running by one test does not
	 * carry into the next.
	 */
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
		// try-with-resources closes only the Statement. The connection stays open and is used
		// again below to read the results.
		try (Statement s = con.createStatement()) {
			s.execute("insert into osevent (oseventid, intobjectname, eventname, description, onadd) values (1, 'MXASSET', 'NEWASSET', 'Asset added', 1)");
			// This subscription has no objectid, so it covers every record of the structure. The
			// SILENT type ends in an osusernotification row, which the query below reads.
			s.execute("insert into osusersubscription (osusersubscriptionid, intobjectname, eventname, eventforuser, usernotftype, active) values (1, 'MXASSET', 'NEWASSET', 'WILSON', 'SILENT', 1)");
		}
		// The caches read their tables only on reload, so without these calls the rows just
		// inserted would not be seen when the asset is saved.
		OSEventCache.getInstance().reload();
		OSSubscriptionCache.getInstance().reload();

		MboSetRemote assets = server.getMboSet("ASSET", ((SecurityService) server.lookup("SECURITY")).getSystemUserInfo());
		MboRemote asset = assets.add();
		asset.setValue("assetnum", "NOTF1");
		asset.setValue("siteid", "BEDFORD");
		// Saving the set is what writes the record and raises the added-record event; setting the
		// values alone does not.
		assets.save();

		// Only the first row is checked, so extra notification rows would not fail the test.
		try (Statement s = con.createStatement();
				ResultSet rs = s.executeQuery("select eventname, intobjectname, eventforuser, objectid from osusernotification")) {
			assertTrue(rs.next());
			assertEquals("NEWASSET", rs.getString(1));
			assertEquals("MXASSET", rs.getString(2));
			assertEquals("WILSON", rs.getString(3));
			// objectid must equal the new asset's unique id, which ties the notification to the
			// exact record that was added.
			assertEquals(asset.getUniqueIDValue(), rs.getLong(4));
		}
	}

	/**
	 * An import of a record queues the e-mail notification of its subscriber (notfqueue) with the text of the subscription's
	 * message template; a message that cannot be made (the default template's JSON stops at the licence check) does not
	 * fail the record, which was saved.
	 */
	@Test
	public void importedAssetQueuesTheEmailNotification() throws Exception {
		MXServer server = FreshServer.start();
		Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			s.execute("insert into osevent (oseventid, intobjectname, eventname, description, onadd) values (1, 'MXASSET', 'NEWASSET', 'Asset added', 1)");
			// The placeholders :assetnum and :siteid are replaced by the imported record's values,
			// NOTF2 and BEDFORD, in the text asserted below.
			s.execute("insert into notfmsgtemplate (name, messagetext) values ('ASSETADDED', 'Asset :assetnum added at :siteid')");
			// msgtemplate links the subscription to that template, and the EMAIL type sends the
			// message to notfqueue instead of osusernotification.
			s.execute("insert into osusersubscription (osusersubscriptionid, intobjectname, eventname, eventforuser, usernotftype, msgtemplate, active)"
					+ " values (1, 'MXASSET', 'NEWASSET', 'WILSON', 'EMAIL', 'ASSETADDED', 1)");
		}
		OSEventCache.getInstance().reload();
		OSSubscriptionCache.getInstance().reload();
		// The template cache is reloaded as well, because the message text comes from
		// notfmsgtemplate.
		MessageTemplateCache.getInstance().reload();
		String url = com.ibm.tivoli.maximo.oslc.provider.DispatcherJetty.start() + "/os/mxasset?action=importfile&lean=1";
		try {
			// The body is a CSV file with a header row naming the columns and one record. Index 1
			// of the returned array is the response body.
			Object[] r = com.ibm.tivoli.maximo.oslc.provider.DispatcherJetty.post(url, "ASSETNUM,SITEID\nNOTF2,BEDFORD\n".getBytes("UTF-8"), "Content-Type", "text/csv");
			// Spaces are stripped before the comparison so layout does not matter. The raw body is
			// the failure message.
			assertEquals((String) r[1], "[{\"_responsemeta\":{\"status\":\"200\"}}]", ((String) r[1]).replace(" ", ""));
			try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery("select queuename, eventforuser, textdata, properties from notfqueue")) {
				assertTrue(rs.next());
				// Three columns are joined with | so that one assertion checks the queue name, the
				// recipient and the filled-in template text.
				assertEquals("NOTFQUEUE|WILSON|Asset NOTF2 added at BEDFORD", rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3));
				// The properties column is JSON text, and only the EMAIL option is checked, by
				// substring.
				assertTrue(rs.getString(4), rs.getString(4).contains("\"usernotfoption\":\"EMAIL\""));
			}

			// Clearing msgtemplate leaves the subscription with no template. The subscription
			// cache is reloaded so the next import sees the change.
			con.createStatement().execute("update osusersubscription set msgtemplate = null");
			OSSubscriptionCache.getInstance().reload();
			// A new assetnum is used so this record can be counted apart from NOTF2.
			Object[] r2 = com.ibm.tivoli.maximo.oslc.provider.DispatcherJetty.post(url, "ASSETNUM,SITEID\nNOTF3,BEDFORD\n".getBytes("UTF-8"), "Content-Type", "text/csv");
			assertEquals((String) r2[1], "[{\"_responsemeta\":{\"status\":\"200\"}}]", ((String) r2[1]).replace(" ", ""));
			// Finding exactly one NOTF3 row, together with the 200 status above, shows the record
			// was saved even though no message was made.
			try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery("select count(*) from asset where assetnum = 'NOTF3'")) {
				rs.next();
				assertEquals(1, rs.getInt(1));
			}
		} finally {
			// The dispatcher is stopped in finally so a failed assertion does not leave it
			// running. tearDown stops the server.
			com.ibm.tivoli.maximo.oslc.provider.DispatcherJetty.stop();
		}
	}

	/** A record's own subscribers of an event are listed with the all-records subscribers of that event, on every lookup. */
	@Test
	public void recordAndAllRecordsSubscribersOfAnEventAreBothListed() throws Exception {
		MXServer server = FreshServer.start();
		Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			s.execute("insert into osevent (oseventid, intobjectname, eventname, description, onadd) values (1, 'MXASSET', 'NEWASSET', 'Asset added', 1)");
			s.execute("insert into osusersubscription (osusersubscriptionid, intobjectname, eventname, eventforuser, usernotftype, active) values (1, 'MXASSET', 'NEWASSET', 'WILSON', 'SILENT', 1)");
			// Subscription 2 carries objectid 7, which limits it to that one record; subscription
			// 1 has none.
			s.execute("insert into osusersubscription (osusersubscriptionid, intobjectname, eventname, objectid, eventforuser, usernotftype, active) values (2, 'MXASSET', 'NEWASSET', 7, 'JONES', 'SILENT', 1)");
		}
		OSEventCache.getInstance().reload();
		// reload is called on the same instance that the assertions then query.
		OSSubscriptionCacheImpl cache = OSSubscriptionCache.getInstance();
		cache.reload();
		// The lookup runs twice, so the second pass shows that the first lookup left the cached
		// lists unchanged.
		for (int i = 0; i < 2; i++)
			assertEquals(new HashSet<>(Arrays.asList("WILSON", "JONES")), cache.getListenersForResource("MXASSET", 7L).get("NEWASSET").keySet());
		// With a null objectid only the all-records subscriber comes back, so the record's own
		// subscriber has not been added to the general list.
		assertEquals(Collections.singleton("WILSON"), cache.getListenersForResource("MXASSET", null).get("NEWASSET").keySet());
	}
}
