/*
 * Runs the translation toolkit in batch against a freshly started server and checks the result
 * through plain JDBC. Each test exports MAXMESSAGES to XLIFF and edits the target text of the
 * MissingLongDesc message in that file. It then feeds the file back, by -IMPORT into maxmessages
 * or by -ADDLANGDE into l_maxmessages, and reads the row. Each run is a static parseArguments call
 * followed by runBatch on a new TDToolkit, in that order.
 */
package psdi.xlate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import psdi.server.FreshServer;

/** The toolkit's export then import (-EXPORT, -IMPORT) and its added language (-ADDLANG) on the database of the shipped maximo.properties. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TDToolkitTest {
	/**
	 * Runs after every test, passed or failed, so a failed assertion still leaves no server
	 * running and no ./xliff tree for the next test.
	 */
	@After
	public void tearDown() throws Exception {
		FreshServer.stop();
		// the toolkit's folders under the working directory: ./xliff/exclude (no option names it), ./xliff/<lang>/multilang
		for (String f : new String[] {"exclude", "export", "de/multilang/MAXMESSAGES.xliff", "de/multilang", "de", ""}) {
			// Entries are deleted children first, because deleteIfExists throws
			// DirectoryNotEmptyException on a folder that still has content. The German file goes
			// before de/multilang and de, and the empty name, which resolves to ./xliff itself,
			// comes last.
			Files.deleteIfExists(Path.of("xliff", f));
		}
	}

	/**
	 * Starts the server from the shipped maximo.properties with an empty mxe.server.caches and a
	 * script list that also loads the tools schema and seed. The contains check stops both scripts
	 * from being appended again when the list already names tools-seed. The shipped properties are
	 * returned so the tests can reuse their mxe.db.url, user and password.
	 */
	private static Properties start() throws Exception {
		Properties p = FreshServer.shippedProperties();
		String scripts = p.getProperty("mxe.db.scripts");
		if (!scripts.contains("tools-seed")) {
			scripts = scripts + ",db/tools-schema.sql,db/tools-seed.sql";
		}
		FreshServer.start("mxe.server.caches=", "mxe.db.scripts=" + scripts);
		return p;
	}

	@Test
	public void exportThenImportWritesTheEditedText() throws Exception {
		Properties p = start();
		Path dir = Files.createTempDirectory("tdt");

		// The export goes to dir/en, with EN as both source and target language, and the test
		// requires parseArguments to return 1.
		assertEquals(1, TDToolkit.parseArguments(new String[] {"-EXPORT", "-DE" + dir.resolve("en"), "-SLEN", "-TLEN", "-DR" + dir.resolve("ref")}));
		new TDToolkit().runBatch();
		File xliff = dir.resolve("en").resolve("MAXMESSAGES.xliff").toFile();
		String text = new String(Files.readAllBytes(xliff.toPath()), StandardCharsets.UTF_8);
		// The shipped text is checked before editing because String.replace leaves the file
		// unchanged when it finds nothing. Without this check the failure would show up only
		// later, as an unchanged database value.
		String old = "<target>Table {0} row {1} is marked as having a long description, but has none.</target>";
		assertTrue(text.contains(old));
		Files.write(xliff.toPath(), text.replace(old, "<target>Row {1} of table {0} has no long description.</target>").getBytes(StandardCharsets.UTF_8));

		// -DI names dir, the parent of the en folder the export wrote, while -DE points at a fresh
		// en2 folder rather than the edited one.
		assertEquals(1, TDToolkit.parseArguments(new String[] {"-IMPORT", "-DI" + dir, "-TLEN", "-OVERRIDEEN", "-DR" + dir.resolve("ref"), "-DE" + dir.resolve("en2")}));
		new TDToolkit().runBatch();

		try (Connection con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"))) {
			// The edited text must now be in maxmessages. For XLIFFEN, only the existence of a
			// maxvars row is checked, not its value.
			ResultSet rs = con.createStatement().executeQuery("select value from maxmessages where msgkey = 'MissingLongDesc'");
			assertTrue(rs.next());
			assertEquals("Row {1} of table {0} has no long description.", rs.getString(1));
			rs = con.createStatement().executeQuery("select varvalue from maxvars where varname = 'XLIFFEN'");
			assertTrue(rs.next());
		}
	}

	@Test
	public void addLanguageFillsTheLanguageTable() throws Exception {
		Properties p = start();
		Path dir = Files.createTempDirectory("tdt");
		// Target DE with -DE set to dir itself puts the file at dir/MAXMESSAGES.xliff, with no
		// language subfolder.
		TDToolkit.parseArguments(new String[] {"-EXPORT", "-DE" + dir, "-SLEN", "-TLDE", "-DR" + dir.resolve("ref")});
		new TDToolkit().runBatch();
		String text = new String(Files.readAllBytes(dir.resolve("MAXMESSAGES.xliff")), StandardCharsets.UTF_8);
		// No option in the -ADDLANGDE run names an input folder. The edited copy is written to
		// ./xliff/de/multilang, which tearDown removes afterwards.
		Path ml = Files.createDirectories(Path.of("xliff", "de", "multilang"));
		Files.write(ml.resolve("MAXMESSAGES.xliff"), text.replace("<target>Table {0} row {1} is marked as having a long description, but has none.</target>",
				"<target>Zeile {1} der Tabelle {0} hat keine Langbeschreibung.</target>").getBytes(StandardCharsets.UTF_8));

		assertEquals(1, TDToolkit.parseArguments(new String[] {"-ADDLANGDE", "-DR" + dir.resolve("ref"), "-DE" + dir.resolve("en")}));
		new TDToolkit().runBatch();

		try (Connection con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"))) {
			// The German row is found through l_maxmessages.ownerid, which holds the maxmessagesid
			// of the MissingLongDesc row, together with langcode DE.
			ResultSet rs = con.createStatement().executeQuery("select l.value from l_maxmessages l, maxmessages m where l.ownerid = m.maxmessagesid"
					+ " and m.msgkey = 'MissingLongDesc' and l.langcode = 'DE'");
			assertTrue(rs.next());
			assertEquals("Zeile {1} der Tabelle {0} hat keine Langbeschreibung.", rs.getString(1));
		}
	}
}
