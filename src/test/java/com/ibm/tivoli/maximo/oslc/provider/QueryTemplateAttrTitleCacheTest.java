/*
 * Starts a fresh server and checks that the title cache is the instance registered under LOCDATA
 * and holds no title for the attribute yet. It then saves a QUERYTEMPLATEATTR row and reads the
 * title back through the same cache instance, which shows that the save alone refreshed it.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** The query-template title cache and the listener the server registers for it on the QUERYTEMPLATEATTR topics. */
public class QueryTemplateAttrTitleCacheTest {
	@After
	public void tearDown() {
		// The test starts its own server, so it is stopped here to leave the next test a fresh
		// one.
		FreshServer.stop();
	}

	@Test
	public void savedTemplateAttributeRefreshesTheCachedTitles() throws Exception {
		MXServer server = FreshServer.start();
		QueryTemplateAttrTitleCacheImpl cache = QueryTemplateAttrTitleCache.getInstance();
		assertEquals(cache, server.getFromMaximoCache("LOCDATA"));
		assertNull(cache.getTitleForOSTemplateAttr("MXASSET", "BASIC", "description", server.getSystemUserInfo()));

		MboSetRemote set = server.getMboSet("QUERYTEMPLATEATTR", server.getSystemUserInfo());
		MboRemote attr = set.add();
		attr.setValue("INTOBJECTNAME", "MXASSET");
		attr.setValue("TEMPLATENAME", "BASIC");
		// The stored name is upper case with a trailing asterisk, yet the lookup below uses plain
		// lower-case description and still finds the title.
		attr.setValue("SELECTATTRNAME", "DESCRIPTION*");
		attr.setValue("TITLE", "Asset Description");
		set.save();

		assertEquals("Asset Description", cache.getTitleForOSTemplateAttr("MXASSET", "BASIC", "description", server.getSystemUserInfo()));
	}
}
