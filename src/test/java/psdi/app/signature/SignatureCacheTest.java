/*
 * Tests the SIGNATURE cache of a started server after SQL inserts rows for a test application
 * SIGTEST: three options, a LICENSEKEY flag on one of them, and the application itself. The cache
 * is reloaded so it sees those rows. It is then asked for valid options, descriptions, flags,
 * licence checks and the application's main table.
 */
package psdi.app.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** The SIGNATURE cache the signature service registers: options, their flags and licence keys, applications. */
public class SignatureCacheTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void optionsAppsAndLicensedOptionsFromTheStartedServer() throws Exception {
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			s.execute("insert into maxapps (app, description, apptype, maintbname, maxappsid) values ('SIGTEST', 'Signature test', 'RUN', 'SIGOBJ', 900)");
			s.execute("insert into sigoption (app, optionname, description, sigoptionid) values ('SIGTEST', 'READ', 'Read', 901)");
			s.execute("insert into sigoption (app, optionname, description, sigoptionid) values ('SIGTEST', 'APPROVE', 'Approve', 902)");
			s.execute("insert into sigoption (app, optionname, description, sigoptionid) values ('SIGTEST', 'SPATIAL', 'Spatial', 903)");
			s.execute("insert into sigoptflag (app, optionname, flagname, value) values ('SIGTEST', 'SPATIAL', 'LICENSEKEY', 'SPATIALKEY')");
		}
		SignatureCache cache = (SignatureCache) server.getFromMaximoCache("SIGNATURE");
		// Needed because the rows were inserted after the server had started and built the cache.
		cache.reload();
		assertTrue(cache.isLoaded());
		assertTrue(cache.isValidOption("SIGTEST", "APPROVE"));
		// READ counts as no option, yet its description is still found through getSigoAppCache on
		// the next line.
		assertFalse("READ is kept apart from the options", cache.isValidOption("SIGTEST", "READ"));
		assertEquals("Read", cache.getSigoAppCache("SIGTEST").getDescription());
		// APPROVE has no LICENSEKEY flag, so it passes the licence check.
		assertTrue(cache.isValidLicense("SIGTEST", "APPROVE", true));
		// Lowercase app and option names still find the flag stored under uppercase ones.
		assertEquals("SPATIALKEY", cache.getSigoFlags("sigtest", "spatial").get("LICENSEKEY"));
		// SPATIAL's flag names the key SPATIALKEY, and since no such key is installed, the check
		// fails.
		assertFalse("no licence key is installed", cache.isValidLicense("SIGTEST", "SPATIAL", true));
		assertNotNull(cache.getMaxAppsCache("SIGTEST"));
		assertEquals("SIGOBJ", cache.getMaxAppsCache("SIGTEST").getMainTable());
	}
}
