/*
 * Sets WriteReportProperties up from a parameter map as its main would, with -k pointing at a
 * resources folder and -r at a temp report root, then uses its connection. The first test adds an
 * enabled language, English labels and their translations, and checks that loadReportProperties
 * writes the translations into that language's properties file beside the resource. The second
 * test starts no server and checks that -a sets the database URL the tool connects to.
 */
package psdi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import psdi.server.FreshServer;

/** WriteReportProperties -k -r as its main runs it: the translated report labels go into one properties file per resource and language. */
public class WriteReportPropertiesTest {
	@After
	public void tearDown() {
		FreshServer.stop();
	}

	@Test
	public void translatedLabelsGoIntoTheLanguagesFileOfTheResource() throws Exception {
		FreshServer.start();
		File root = Files.createTempDirectory("wrp").toFile();
		new File(root, "reports/birt/libraries/lib").mkdirs();
		new File(root, "tools/maximo/log").mkdirs();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("-k", "001_com/src/main/resources");
		params.put("-r", root.getPath());
		WriteReportProperties wrp = new WriteReportProperties();
		wrp.setup(params);
		Connection con = wrp.getConnection();
		try (Statement s = con.createStatement()) {
			s.execute("insert into language (maxlangcode, languagename, enabled) values ('DE', 'German', 1)");
			// The resource path lib/asset.properties is read back below as lib/asset_de.properties
			// under reports/birt/libraries: one file per resource and language.
			s.execute("insert into reportlabel values (1, 'lib/asset.properties', 'title', 'Asset', 'EN'), (2, 'lib/asset.properties', 'site', 'Site', 'EN')");
			s.execute("insert into l_reportlabel values (1, 1, 'DE', 'Anlage'), (2, 2, 'DE', 'Standort')");
			// Committed before loading, so the rows are stored whatever auto-commit setting the
			// tool's connection has.
			con.commit();
		}
		wrp.loadReportProperties(con);
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(root, "reports/birt/libraries/lib/asset_de.properties"))) {
			p.load(in);
		}
		assertEquals("Anlage", p.getProperty("title"));
		assertEquals("Standort", p.getProperty("site"));
		// Only the translated language gets a file; English gets none.
		assertFalse(new File(root, "reports/birt/libraries/lib/asset_en.properties").exists());
	}

	@Test
	public void theDatabaseGivenOnTheCommandLineIsUsed() throws Exception {
		File root = Files.createTempDirectory("wrp").toFile();
		new File(root, "tools/maximo/log").mkdirs();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("-k", "001_com/src/main/resources");
		params.put("-r", root.getPath());
		params.put("-a", "jdbc:h2:mem:reports");
		WriteReportProperties wrp = new WriteReportProperties();
		wrp.setup(params);
		try (Connection con = wrp.getConnection()) {
			// The URL the driver reports is the one given with -a.
			assertEquals("jdbc:h2:mem:reports", con.getMetaData().getURL());
		}
	}
}
