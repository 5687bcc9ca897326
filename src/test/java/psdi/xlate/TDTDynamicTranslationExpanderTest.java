/*
 * Exports MAXMESSAGES as a German XLIFF file, replaces one translation with 2100 characters, puts
 * the file under ./xliff/DE and runs the expander. The test then checks that expander.dbc was
 * written under the tools folder and that MAXMESSAGES.VALUE was widened to 2100 characters.
 * tearDown deletes the files and folders this run creates.
 */
package psdi.xlate;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import psdi.server.FreshServer;

/** The expander (-TLDE) on the shipped maximo.properties database: a German text longer than its column gives a widening script, which RunScriptFile runs. */
public class TDTDynamicTranslationExpanderTest {
	// where the expander writes its script: ../../tools/maximo/en/expander of the working directory
	private static final Path TOOLS = Path.of("..", "..", "tools", "maximo");

	@After
	public void tearDown() throws Exception {
		FreshServer.stop();
		// Files come before the folders that hold them, and each folder comes before its parent,
		// because deleteIfExists removes a folder only when it is empty. TOOLS.getParent() is the
		// ../../tools folder.
		for (Path p : new Path[] {Path.of("xliff", "DE", "MAXMESSAGES.xliff"), Path.of("xliff", "DE"), Path.of("xliff", "exclude"), Path.of("xliff"),
				TOOLS.resolve("en/expander/expander.dbc"), TOOLS.resolve("en/expander"), TOOLS.resolve("log/MXServer_RUNSCRIPT_expander.log"),
				TOOLS.resolve("en"), TOOLS.resolve("log"), TOOLS, TOOLS.getParent()}) {
			try {
				Files.deleteIfExists(p);
			} catch (DirectoryNotEmptyException e) {
				// a folder that holds other files stays
			}
		}
	}

	@Test
	public void longTranslationWidensTheColumnThroughTheScript() throws Exception {
		Properties p = FreshServer.shippedProperties();
		String scripts = p.getProperty("mxe.db.scripts");
		// The tools schema and seed scripts are appended only when the shipped script list lacks
		// tools-seed.
		FreshServer.start("mxe.server.caches=", "mxe.db.scripts=" + (scripts.contains("tools-seed") ? scripts : scripts + ",db/tools-schema.sql,db/tools-seed.sql"));
		Path dir = Files.createTempDirectory("tdt");
		// The export writes MAXMESSAGES.xliff into the temp folder with English source and German
		// target, which gives the test a file to edit.
		TDToolkit.parseArguments(new String[] {"-EXPORT", "-DE" + dir, "-SLEN", "-TLDE", "-DR" + dir.resolve("ref")});
		new TDToolkit().runBatch();
		String text = new String(Files.readAllBytes(dir.resolve("MAXMESSAGES.xliff")), StandardCharsets.UTF_8);
		// This target is swapped for 2100 x characters, a text longer than its column.
		String old = "<target>Table {0} row {1} is marked as having a long description, but has none.</target>";
		Files.createDirectories(Path.of("xliff", "DE"));
		// The edited file is written to xliff/DE under the working directory, where the expander
		// run below is expected to find it.
		Files.write(Path.of("xliff", "DE", "MAXMESSAGES.xliff"), text.replace(old, "<target>" + "x".repeat(2100) + "</target>").getBytes(StandardCharsets.UTF_8));

		TDTDynamicTranslationExpander.main(new String[] {"-TLDE", "-USEEXPANDER"});

		assertEquals(true, new File(TOOLS.toFile(), "en/expander/expander.dbc").exists());
		try (Connection con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"))) {
			ResultSet rs = con.createStatement().executeQuery(
					"select character_maximum_length from information_schema.columns where table_name = 'MAXMESSAGES' and column_name = 'VALUE'");
			rs.next();
			// The column length now equals the 2100 characters of the long translation.
			assertEquals(2100, rs.getInt(1));
		}
	}
}
