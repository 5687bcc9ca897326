/*
 * Runs IntegrityChecker's main in a separate JVM against a freshly started server database and
 * checks the error and warning counts in its report, before and after a repair run. It also checks
 * two DatabaseInformation results: the amount scale when no setting exists, and the sequence
 * syntax picked from a mocked DB2 connection. The server started by a test is stopped again after
 * it.
 */
package com.ibm.tivoli.maximo.integrity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import psdi.server.FreshServer;

/** IntegrityChecker by its main, from the product layout: it counts the problems of the database, and -r repairs what it can. */
public class IntegrityCheckerTest {

	@After
	public void tearDown() {
		// Runs after every test, so a server started by one test is not left running for the next.
		FreshServer.stop();
	}

	/**
	 * Launches the checker with this JVM's java binary and classpath, working in dir, with stderr
	 * merged into dir/out.txt. It fails unless the exit code is 0, and answers the whole output as
	 * text.
	 */
	private static String run(File dir, String... args) throws Exception {
		// Four fixed entries (java binary, -cp, classpath, main class) come before the caller's
		// arguments, which are copied in from index 4.
		String[] cmd = new String[args.length + 4];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = IntegrityChecker.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		File out = new File(dir, "out.txt");
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		assertEquals(0, p.waitFor());
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void countsProblemsAndRepairsWithR() throws Exception {
		FreshServer.start();
		Properties p = FreshServer.toolProperties();
		// Builds a product-like layout: maximo.properties under applications/maximo/properties,
		// and a log folder under tools/maximo where the IntegCheck.lis listing is later read.
		File root = new File("target/tool-ic").getAbsoluteFile();
		File home = new File(root, "applications/maximo");
		new File(home, "properties").mkdirs();
		new File(root, "tools/maximo/log").mkdirs();
		// The server's tool properties, which hold the database URL, user and password, are
		// written as the checker's maximo.properties.
		try (FileOutputStream out = new FileOutputStream(new File(home, "properties/maximo.properties"))) {
			p.store(out, null);
		}
		try (Connection con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
			 Statement st = con.createStatement()) {
			// Seeds two problems: an object configuration row flagged as changed ('Y') and an
			// extra ASSET attribute row; before repair the report counts one error and one
			// warning.
			st.executeUpdate("insert into maxobjectcfg (objectname, entityname, persistent, changed) values ('PENDOBJ', 'PENDOBJ', 1, 'Y')");
			st.executeUpdate("insert into maxattribute (objectname, attributename, attributeno, columnname, entityname, maxtype, length, scale, searchtype) "
				+ "values ('ASSET', 'PRIORITYX', 900, 'PRIORITYX', 'ASSET', 'INTEGER', 12, 0, 'TEXT')");
		}

		String report = run(home);
		assertTrue(report, report.contains("Found 1 errors.") && report.contains("Found 1 warnings."));
		// After the -r run the warning count drops to 0 while the error remains, and the listing
		// names PENDOBJ under PENDINGCHANGES.
		run(home, "-r");
		report = run(home);
		assertTrue(report, report.contains("Found 1 errors.") && report.contains("Found 0 warnings."));
		assertTrue(new String(Files.readAllBytes(new File(root, "tools/maximo/log/IntegCheck.lis").toPath()), StandardCharsets.UTF_8)
			.contains("PENDINGCHANGES [PENDOBJ]"));
	}

	@Test
	public void amountScaleWithoutItsSettingIsTwo() throws Exception {
		FreshServer.start();
		Properties p = FreshServer.toolProperties();
		try (Connection con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"))) {
			// The fresh database carries no amount-scale setting, so the answer is the default of
			// 2.
			assertEquals(2, new DatabaseInformation(con).getAmountScale());
		}
	}

	@Test
	public void aDB2ConnectionTakesTheDB2SequenceSyntax() throws Exception {
		// Only getMetaData and the product name are mocked; the name DB2/LINUXX8664 is enough to
		// get the DB2 transform, whose nextval reads "nextval for <sequence>".
		Connection con = mock(Connection.class);
		DatabaseMetaData md = mock(DatabaseMetaData.class);
		when(con.getMetaData()).thenReturn(md);
		when(md.getDatabaseProductName()).thenReturn("DB2/LINUXX8664");
		assertEquals("nextval for MAXATTRIBUTESEQ", new DatabaseInformation(con).getSQLTransform().nextval("MAXATTRIBUTESEQ"));
	}
}
