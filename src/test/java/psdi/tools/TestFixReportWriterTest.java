/*
 * Writes the fix report for the maxtestfix rows of a fresh database into a StringWriter and checks
 * two of its lines whole. The writer needs its log folder under its root directory before
 * setupLogfile, and its output writer and database connection set before writeReport.
 */
package psdi.tools;

import static org.junit.Assert.assertEquals;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.server.FreshServer;

/** The CSV of the maxtestfix table. */
public class TestFixReportWriterTest {
	@Before
	public void setUp() throws Exception {
		FreshServer.start("mxe.server.caches=");
	}

	@After
	public void tearDown() {
		FreshServer.stop();
	}

	@Test
	public void writesOneQuotedLinePerFixWithoutDoubleQuotesInRemarks() throws Exception {
		Properties p = FreshServer.shippedProperties();
		TestFixReportWriter writer = new TestFixReportWriter();
		new java.io.File(writer.getRootDirectory(), "log").mkdirs();
		writer.setupLogfile();
		StringWriter csv = new StringWriter();
		writer.setFileWriter(new BufferedWriter(csv));
		writer.setDatabaseConnection(DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"),
			p.getProperty("mxe.db.password")));
		writer.writeReport();
		// Splitting on an optional carriage return accepts either line ending; of the three lines
		// only the two fix lines after the first are compared.
		String[] lines = csv.toString().split("\r?\n");
		assertEquals(3, lines.length);
		assertEquals("\"Base\",\"7.6.1.0\",\"HF01\",\"IJ00001\",\" 01-05-2026\",\" 01-06-2026\",\"psdi/tools/SetAdminMode.class\",\"admin mode sessions\"", lines[1]);
		// The remark with single quotes is written inside double quotes as it is.
		assertEquals("\"Base\",\"7.6.1.0\",\"HF02\",\"IJ00002\",\" 02-01-2026\",\" 02-02-2026\",\"psdi/util/CloneApp.class\",\"clone, with 'quotes'\"", lines[2]);
	}
}
