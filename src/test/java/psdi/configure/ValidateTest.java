/*
 * Tests the pre-upgrade validation tool against the server's seeded database, counting errors and
 * warnings and reading its console report. setUp opens its own JDBC connection with the shipped
 * URL and credentials and sends System.out into a buffer. tearDown puts System.out back and closes
 * the connection and the server. The buffer collects every run within a test, so assertions search
 * it with contains.
 */
package psdi.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.server.FreshServer;

/** The pre-upgrade validation tool on the server's database. */
public class ValidateTest {
	private Connection con;
	private ByteArrayOutputStream console = new ByteArrayOutputStream();
	private PrintStream oldOut;

	@Before
	public void setUp() throws Exception {
		FreshServer.start();
		Properties p = FreshServer.shippedProperties();
		// A separate plain JDBC connection, used to change data between validation runs and to
		// read the results.
		con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
		oldOut = System.out;
		System.setOut(new PrintStream(console, true));
	}

	@After
	public void tearDown() throws Exception {
		System.setOut(oldOut);
		con.close();
		FreshServer.stop();
	}

	private String value(String sql) throws Exception {
		ResultSet rs = con.createStatement().executeQuery(sql);
		// Returns the first column of the first row, or null when the query finds nothing.
		return rs.next() ? rs.getString(1) : null;
	}

	/**
	 * Runs one full validation (setup, process, then endProcess(false)) for the release given with
	 * -v; -r is added only when repair is true.
	 */
	private Validate validate(String release, boolean repair) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("-k", "001_com/src/main/resources");
		params.put("-d", "target/upgrade-log");
		params.put("-v", release);
		params.put("-e", "");
		if (repair)
			params.put("-r", "");
		Validate validate = new Validate();
		validate.setup(params);
		validate.process();
		validate.endProcess(false);
		return validate;
	}

	@Test
	public void aSeededFaultIsReportedAndACleanTableIsNot() throws Exception {
		Validate v = validate("V600", false);
		// The seeded database leaves rows in MXIN_INTER_TRANS, the one error for V600; deleting
		// them brings the count to 0.
		assertEquals(1, v.getErrorCount());
		assertTrue(console.toString(), console.toString().contains("ERROR: VALIDATEINTTABLEDATA - MXIN_INTER_TRANS still holds"));

		con.createStatement().executeUpdate("delete from mxin_inter_trans");
		assertEquals(0, validate("V600", false).getErrorCount());
	}

	@Test
	public void aCustomApplicationIsNamedAndAProductDatabasePasses() throws Exception {
		assertEquals(0, validate("V7100", false).getErrorCount());
		con.createStatement().executeUpdate("insert into maxapps (app, description) values ('MYWO', 'My work orders')");
		// A new MYWO row in MAXAPPS is not a product application, so the count goes from 0 to 1
		// and the report names it.
		assertEquals(1, validate("V7100", false).getErrorCount());
		assertTrue(console.toString(), console.toString().contains("ERROR: BadCustomApp - Applications that are not product applications: MYWO"));
	}

	@Test
	public void aMissingLongDescriptionIsReportedAndRepairedOnlyWithTheRepairFlag() throws Exception {
		Validate v = validate("V7100", false);
		assertEquals(1, v.getWarningCount());
		assertTrue(console.toString(), console.toString().contains("Table SOLUTION row 2 is marked as having a long description"));
		assertEquals("1", value("select hasld from solution where solutionid = 2"));

		// Only the run with -r changes data: row 2, flagged but lacking a long description, gets
		// hasld 0, while row 1 keeps 1.
		validate("V7100", true);
		assertEquals("0", value("select hasld from solution where solutionid = 2"));
		assertEquals("1", value("select hasld from solution where solutionid = 1"));
	}
}
