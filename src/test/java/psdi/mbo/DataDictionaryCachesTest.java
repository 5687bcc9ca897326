/*
 * Checks the caches a started server registers: cache names, the loaded data dictionary, synonym
 * translation per site and organization, and numeric domain descriptions with language and global
 * fallback. The first three tests each start a fresh server, and @After stops it. sql inserts
 * their domain rows on the system connection. The last test needs no server and checks that a
 * view's table iterator refuses removal.
 */
package psdi.mbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Iterator;

import org.junit.After;
import org.junit.Test;

import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.CachedObjectRepositoryFactory;
import psdi.util.MXSystemException;

/** The data dictionary, domain and service caches the server registers at its start. */
public class DataDictionaryCachesTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	private static void sql(String... statements) throws Exception {
		DBManager db = MXServer.getMXServer().getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			for (String st : statements) {
				s.execute(st);
			}
		}
	}

	@Test
	public void startRegistersTheDictionaryAndItsDomains() throws Exception {
		MXServer server = FreshServer.start();
		// The list is printed as the failure message, so a missing cache name shows what was
		// registered.
		assertTrue(server.getMaximoCacheNames().toString(), server.getMaximoCacheNames().containsAll(java.util.Arrays.asList("MAXIMODD", "NUMDATA", "MAXSVC", "OBJFORM", "ATTRFORM")));
		assertTrue("loaded", MaximoDDFactory.getInstance().isLoaded());
		// METERTYPE's domain entry in the repository must be a SYNONYMDomainInfoBase.
		assertTrue(CachedObjectRepositoryFactory.getInstance().getRepository("BMX.MAXIMODD.DOMAININFO").get("METERTYPE") instanceof SYNONYMDomainInfoBase);
		assertEquals("GAUGE", server.getMaximoDD().getTranslator().toInternalString("metertype", "GAUGE"));
		// SECURITY must be the first service the MAXSVC cache returns.
		assertEquals("SECURITY", ((ServiceInfo) ((MaxServiceCache) server.getFromMaximoCache("MAXSVC")).getServicesInfo().next()).getName());
	}

	@Test
	public void translatorMapsSynonymsPerSiteAndRefusesUnknownValues() throws Exception {
		MXServer server = FreshServer.start();
		// APPR has two synonyms: APPROVED with no site (defaults 1), and OK for site S1 in
		// organization O1 (defaults 0).
		sql("insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults, siteid, orgid) values (1, 'TESTSTATUS', 'APPR', 'APPROVED', 1, null, null)",
				"insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults, siteid, orgid) values (2, 'TESTSTATUS', 'APPR', 'OK', 0, 'S1', 'O1')");
		Translate t = server.getMaximoDD().getTranslator();
		// At S1 the site row OK resolves; at S2 only the row without a site, APPROVED, applies.
		assertEquals("APPR", t.toInternalString("TESTSTATUS", "OK", "S1", "O1"));
		assertEquals("APPR", t.toInternalString("TESTSTATUS", "APPROVED", "S2", "O1"));
		// The external list is quoted and holds only the values that apply at that site: 'OK' at
		// S1, 'APPROVED' at S2.
		assertEquals("'OK'", t.toExternalList("TESTSTATUS", "APPR", "S1", "O1"));
		assertEquals("'APPROVED'", t.toExternalList("TESTSTATUS", "APPR", "S2", "O1"));
		// Both cases must throw MXSystemException: OK has no row for S2, and NOSUCHLIST is not a
		// domain.
		for (String[] bad : new String[][] { { "TESTSTATUS", "OK", "S2", "O1" }, { "NOSUCHLIST", "X", null, null } }) {
			try {
				t.toInternalString(bad[0], bad[1], bad[2], bad[3]);
				fail(bad[0]);
			} catch (MXSystemException expected) {
			}
		}
	}

	@Test
	public void numericDomainDescriptionsFallBackToBaseLanguageAndGlobalRows() throws Exception {
		MXServer server = FreshServer.start();
		// Value 1 is "High" globally and "Urgent" for S1 in O1, and row 1 has the German
		// translation "Hoch".
		sql("insert into numericdomain (numericdomainid, domainid, value, description, siteid, orgid) values (1, 'PRIORITY', 1, 'High', null, null)",
				"insert into numericdomain (numericdomainid, domainid, value, description, siteid, orgid) values (2, 'PRIORITY', 1, 'Urgent', 'S1', 'O1')",
				"insert into l_numericdomain (ownerid, langcode, description) values (1, 'DE', 'Hoch')");
		NumericDomainCacheImpl cache = (NumericDomainCacheImpl) server.getFromMaximoCache("NUMDATA");
		UserInfo de = new UserInfo("u", "u", false);
		de.setLangCode("DE");
		UserInfo fr = new UserInfo("u", "u", false);
		fr.setLangCode("FR");
		// DE finds its translation, and FR has none, so it falls back to the base "High".
		assertEquals("Hoch", cache.getDescForValue("PRIORITY", 1.0, null, null, de));
		assertEquals("High", cache.getDescForValue("PRIORITY", 1.0, null, null, fr));
		// Organization comes before site: O1 with S1 gives "Urgent", while S9 has no row and falls
		// back to the global "High".
		assertEquals("Urgent", cache.getDescForValue("PRIORITY", 1.0, "O1", "S1", fr));
		assertEquals("High", cache.getDescForValue("PRIORITY", 1.0, "O1", "S9", fr));
		// No row holds value 2, so the lookup gives null rather than throwing.
		assertNull(cache.getDescForValue("PRIORITY", 2.0, null, null, fr));
	}

	@Test
	public void viewIteratorsRefuseRemoval() {
		ViewInfo vi = new ViewInfo("V");
		vi.addTable("ASSET");
		Iterator it = vi.getTables();
		assertEquals("ASSET", it.next());
		try {
			it.remove();
			fail();
		} catch (UnsupportedOperationException expected) {
			// The exception message must carry the message code BMXAA6731E.
			assertTrue(expected.getMessage().contains("BMXAA6731E"));
		}
	}
}
