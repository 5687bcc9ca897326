/*
 * One server is started for the whole class with the tools scripts added, and three xltest message
 * rows a, b and c are inserted at the start. Each test builds its input files, often by exporting
 * and then editing them, runs one command through run, and checks the resulting files, rows and
 * printed log. All tests share one database and one temp folder, so rows changed by one test are
 * visible to the others. ./xliff is removed after every test, and ./classes is removed once at the
 * end.
 */
package psdi.xlate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.server.FreshServer;

/**
 * The toolkit's commands other than -EXPORT/-IMPORT/-ADDLANG, each run as its usage says (parsed arguments, then the batch)
 * on rows and files made here, on the database of the shipped maximo.properties. The toolkit's own folders are ./xliff
 * and ./classes/psdi/xlate (its list files) under the working directory.
 */
public class TDToolkitCommandsTest {
	/**
	 * Shared by all tests and the static helpers; it is opened in startServer and closed in
	 * stopServer.
	 */
	private static Connection con;
	/**
	 * One temp folder serves the whole class. Tests use their own subfolders, and several pass
	 * tmp/ref as the -DR folder.
	 */
	private static Path tmp;

	@BeforeClass
	public static void startServer() throws Exception {
		Properties p = FreshServer.shippedProperties();
		String scripts = p.getProperty("mxe.db.scripts");
		// The tools schema and seed scripts are appended only when the shipped script list does
		// not already name tools-seed.
		FreshServer.start("mxe.server.caches=", "mxe.db.scripts=" + (scripts.contains("tools-seed") ? scripts : scripts + ",db/tools-schema.sql,db/tools-seed.sql"));
		con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
		sql("insert into maxmessages (maxmessagesid, msggroup, msgkey, value) values (9901, 'xltest', 'a', 'One')",
			"insert into maxmessages (maxmessagesid, msggroup, msgkey, value) values (9902, 'xltest', 'b', 'Two')",
			"insert into maxmessages (maxmessagesid, msggroup, msgkey, value) values (9903, 'xltest', 'c', 'Three')");
		tmp = Files.createTempDirectory("tdtc");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		con.close();
		FreshServer.stop();
		// classes holds the list file written by the -MAXDEMODNTL test, so it is removed once for
		// the class, while xliff is removed after every test.
		delete(Path.of("classes"));
	}

	@After
	public void removeFolders() throws Exception {
		delete(Path.of("xliff"));
	}

	private static void delete(Path dir) throws Exception {
		if (Files.exists(dir)) {
			try (Stream<Path> s = Files.walk(dir)) {
				// Reverse order visits the deepest paths first, so each folder is emptied before
				// it is deleted itself. Failed deletes are ignored.
				s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
	}

	private static void sql(String... statements) throws Exception {
		for (String s : statements) {
			con.createStatement().execute(s);
		}
	}

	private static String value(String query) throws Exception {
		ResultSet rs = con.createStatement().executeQuery(query);
		return rs.next() ? rs.getString(1) : null;
	}

	/** Runs the command line as TDToolkit.main does (one command: the batch); returns what it printed. */
	private static String run(String... args) {
		// parseArguments must report exactly one command, or the test stops here.
		assertEquals(1, TDToolkit.parseArguments(args));
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is swapped for a buffer during the batch so the log can be returned. The
		// finally block restores it even when the batch throws.
		System.setOut(new PrintStream(buf, true));
		try {
			new TDToolkit().runBatch();
		} finally {
			System.setOut(out);
		}
		String printed = buf.toString(StandardCharsets.UTF_8);
		// The captured text is also echoed to the real output, so it still appears in the test
		// run.
		out.print(printed);
		return printed;
	}

	/** Exports the database's files (source and target language as given) to the folder. */
	private static void export(Path dir, String lang) {
		// Uses English as the source language, the given target language, and tmp/ref as the
		// reference folder.
		run("-EXPORT", "-DE" + dir, "-SLEN", "-TL" + lang, "-DR" + tmp.resolve("ref"));
	}

	private static String read(Path file) throws Exception {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	private static void write(Path file, String text) throws Exception {
		Files.createDirectories(file.getParent());
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	/** A file of table REPORTLABEL whose id column is not the table's key: the commands reading reference files skip it. */
	private static void wrongKeyFile(Path dir) throws Exception {
		// The header names LABELKEY as the id column. Commands that check this header log that the
		// file "is not the file of table REPORTLABEL".
		write(dir.resolve("REPORTLABEL.xliff"), "<xliff><file original=\"REPORTLABEL\"><header><sup:Table>REPORTLABEL</sup:Table>"
				+ "<sup:ID-col>LABELKEY</sup:ID-col></header><body/></file></xliff>");
	}

	@Test
	public void updateKeepsTranslationsAndMarksChanges() throws Exception {
		Path ref = tmp.resolve("upd-ref");
		Path out = tmp.resolve("upd-out");
		export(ref, "DE");
		Path refFile = ref.resolve("MAXMESSAGES.xliff");
		// The reference copy gets the German target Eins for One, so the update can be checked to
		// keep it.
		write(refFile, read(refFile).replace("<target>One</target>", "<target>Eins</target>"));
		wrongKeyFile(ref);
		// Compared with the reference, b now has new source text, c is gone and d is new.
		sql("update maxmessages set value = 'Two, changed' where msggroup = 'xltest' and msgkey = 'b'",
			"delete from maxmessages where msggroup = 'xltest' and msgkey = 'c'",
			"insert into maxmessages (maxmessagesid, msggroup, msgkey, value) values (9904, 'xltest', 'd', 'Four')");

		String log = run("-UPDATE", "-DE" + out, "-DR" + ref, "-SLEN", "-TLDE");

		String text = read(out.resolve("MAXMESSAGES.xliff"));
		// Expected results: a keeps Eins, b's changed source is copied into its target, d appears,
		// and c's unit is left inside a comment.
		assertTrue(text.contains("<source>One</source>\n<target>Eins</target>"));
		assertTrue(text.contains("<source>Two, changed</source>\n<target>Two, changed</target>"));
		assertTrue(text.contains("<target>Four</target>"));
		// (?s) lets . match newlines, so the pattern finds a comment opening followed, on the next
		// lines, by a trans-unit whose source is Three.
		assertTrue(text.matches("(?s).*<!--\n<trans-unit[^>]*>\n<source>Three</source>.*"));
		assertTrue(log.contains("is not the file of table REPORTLABEL"));
		assertTrue(out.resolve("REPORTLABEL.xliff").toFile().exists());
		// Row c is inserted again because the other tests share the database.
		sql("insert into maxmessages (maxmessagesid, msggroup, msgkey, value) values (9903, 'xltest', 'c', 'Three')");
	}

	@Test
	public void excludeExportWritesTheRecordsLaterExportsLeaveOut() throws Exception {
		// The exclude export writes into ./xliff/exclude, not into the -DE folder given, as the
		// next assert shows.
		run("-EXCLUDEEXPORT", "-DE" + tmp.resolve("ex-de"), "-DR" + tmp.resolve("ref"));
		assertTrue(read(Path.of("xliff", "exclude", "MAXMESSAGES.xliff")).contains("<source>One</source>"));
		// Row e is added after the exclude file is written, so it is the only record the exclusion
		// does not cover.
		sql("insert into maxmessages (maxmessagesid, msggroup, msgkey, value) values (9905, 'xltest', 'e', 'Five')");

		Path dir = tmp.resolve("ex-out");
		run("-EXPORT", "-USEEXCLUDE", "-DE" + dir, "-SLEN", "-TLEN", "-DR" + tmp.resolve("ref"));

		String text = read(dir.resolve("MAXMESSAGES.xliff"));
		assertTrue(text.contains("<source>Five</source>"));
		// Splitting on the unit opening gives one more piece than there are units, so a single
		// unit means only Five was exported.
		assertEquals(1, text.split("<trans-unit ").length - 1);
	}

	@Test
	public void pmpUpdateAddsThePackageTranslation() throws Exception {
		Path dir = tmp.resolve("pmp");
		export(dir, "DE");
		// The package file goes to ./xliff/de/xlpmp with Two changed to Zwei. The package name
		// xlpmp follows -PMPUPDATE directly in the flag.
		write(Path.of("xliff", "de", "xlpmp", "MAXMESSAGES.xliff"), read(dir.resolve("MAXMESSAGES.xliff")).replace("<target>Two", "<target>Zwei"));

		String log = run("-PMPUPDATExlpmp", "-DR" + tmp.resolve("ref"), "-DE" + dir);

		// startsWith is used because another test may have changed b's text in the shared
		// database; only the start of the text, Zwei, is fixed.
		assertTrue(value("select l.value from l_maxmessages l, maxmessages m where l.ownerid = m.maxmessagesid and m.msgkey = 'b'"
				+ " and m.msggroup = 'xltest' and l.langcode = 'DE'").startsWith("Zwei"));
		assertTrue(value("select varvalue from maxvars where varname = 'XLIFFDE_XLPMP'") != null);
		// The L_MAXMESSAGES sequence row is expected to hold the highest id now in the table.
		assertEquals(value("select max(l_maxmessagesid) from l_maxmessages"),
				value("select maxreserved from maxsequence where tbname = 'L_MAXMESSAGES'"));
		// A language with no package folder, FR here, is reported in the log.
		assertTrue(log.contains("Package xlpmp, language FR: no folder"));
	}

	@Test
	public void compareWritesTheRecordsTheOtherDatabaseLacks() throws Exception {
		// -COMPARE gets no folder arguments. It reads ./xliff/reference and writes ./xliff/export,
		// the paths this test fills and reads.
		export(Path.of("xliff", "reference"), "EN");
		wrongKeyFile(Path.of("xliff", "reference"));
		sql("update maxmessages set value = 'Two, compared' where msggroup = 'xltest' and msgkey = 'b'",
			"insert into maxmessages (maxmessagesid, msggroup, msgkey, value) values (9906, 'xltest', 'f', 'Six')");

		String log = run("-COMPARE");

		// The export holds b with its changed text and the new row f, but not a, whose text
		// matches the reference.
		String text = read(Path.of("xliff", "export", "MAXMESSAGES.xliff"));
		assertTrue(text.contains("<source>Two, compared</source>"));
		assertTrue(text.contains("<source>Six</source>"));
		assertFalse(text.contains("<source>One</source>"));
		assertTrue(log.contains("is not the file of table REPORTLABEL"));
	}

	@Test
	public void maxdemoListNamesTheDemoRecords() throws Exception {
		File list = new File("classes/psdi/xlate/TDTDoNotTranslate_Maxdemo.xml");
		// Before ISDEMO is set to 1, the command only prints this message and writes no list.
		assertTrue(run("-MAXDEMODNTL").contains("not marked as a demo database"));
		assertFalse(list.exists());

		export(Path.of("xliff", "reference"), "EN");
		sql("update maxvars set varvalue = '1' where varname = 'ISDEMO'",
			"insert into maxmessages (maxmessagesid, msggroup, msgkey, value) values (9907, 'xltest', 'g', 'Seven')",
			"insert into maxmessages (maxmessagesid, msggroup, msgkey, value) values (9908, 'xltest', 'h', 'Eight')");
		// ISDEMO is reset in finally so the shared database is not left marked as a demo if the
		// run fails.
		try {
			run("-MAXDEMODNTL");
		} finally {
			sql("update maxvars set varvalue = '0' where varname = 'ISDEMO'");
		}

		String text = read(list.toPath());
		// The list names the MAXMESSAGES records g and h, both added after the reference export,
		// by msggroup:msgkey.
		assertTrue(text.contains("<table name=\"MAXMESSAGES\">\n<databaseid>xltest:g</databaseid>\n<databaseid>xltest:h</databaseid>\n</table>"));
	}

	@Test
	public void checkDupFindsRepeatedUnitsAndDomainValues() throws Exception {
		export(Path.of("xliff", "de"), "DE");
		Path file = Path.of("xliff", "de", "MAXMESSAGES.xliff");
		String text = read(file);
		int start = text.indexOf("<trans-unit ");
		// The substring runs from the first unit's opening to its start tag of </trans-unit> plus
		// 14. That tag is 13 characters long, so the substring takes the closing tag and the one
		// character after it.
		String unit = text.substring(start, text.indexOf("</trans-unit>", start) + 14);
		// The copy gets id 9999 and is appended before </body>, so the file holds the same record
		// twice.
		write(file, text.replace("</body>", unit.replaceFirst("id=\"\\d+\"", "id=\"9999\"") + "</body>"));
		// Two XLSTAT units with different sources, A and B, share the target X, which the check
		// reports as a duplicate domain value.
		write(Path.of("xliff", "de", "SYNONYMDOMAIN.xliff"), "<xliff><file original=\"SYNONYMDOMAIN\"><body>"
				+ "<trans-unit id=\"1\" resname=\"VALUE\"><source>A</source><target>X</target><sup:Reference Type=\"Column\">VALUE</sup:Reference>"
				+ "<sup:Reference Type=\"DatabaseID\">XLSTAT|A</sup:Reference></trans-unit>"
				+ "<trans-unit id=\"2\" resname=\"VALUE\"><source>B</source><target>X</target><sup:Reference Type=\"Column\">VALUE</sup:Reference>"
				+ "<sup:Reference Type=\"DatabaseID\">XLSTAT|B</sup:Reference></trans-unit></body></file></xliff>");
		// An unclosed file tests that unreadable input is logged.
		write(Path.of("xliff", "de", "BROKEN.xliff"), "<xliff><file>");

		String log = run("-CHECKDUP");

		assertTrue(log.contains("unit 9999 repeats the record"));
		assertTrue(log.contains("duplicate domain value XLSTAT:X:XLSTAT|A"));
		assertTrue(log.contains("BROKEN.xliff cannot be read"));
		assertTrue(log.contains("3 duplicates found"));
	}

	@Test
	public void fixReportLabelAddsTheResourceNames() throws Exception {
		sql("insert into reportlabel (reportlabelid, resourcename, labelkey, labelvalue, langcode) values (1, 'wo.properties', 'title', 'Work orders', 'EN')",
			"insert into reportlabel (reportlabelid, resourcename, labelkey, labelvalue, langcode) values (2, 'asset.properties', 'title', 'Assets', 'EN')");
		export(Path.of("xliff", "de"), "DE");
		Path file = Path.of("xliff", "de", "REPORTLABEL.xliff");
		// A unit with database id 99 has no reportlabel row, which triggers the message for
		// records missing from the database.
		write(file, read(file).replace("</body>", "<trans-unit id=\"99\"><source>Gone</source><sup:Reference Type=\"Column\">LABELVALUE</sup:Reference>"
				+ "<sup:Reference Type=\"DatabaseID\">99</sup:Reference></trans-unit></body>"));

		String log = run("-FIXREPORTLABEL");

		// The command rewrites the file in place, adding a ResourceName reference taken from each
		// record's row.
		String text = read(file);
		assertTrue(text.contains("<sup:Reference Type=\"ResourceName\">wo.properties</sup:Reference>"));
		assertTrue(text.contains("<sup:Reference Type=\"ResourceName\">asset.properties</sup:Reference>"));
		assertTrue(log.contains("record 99 is not in the database"));
		// The reportlabel rows are removed so other tests exporting REPORTLABEL do not see them.
		sql("delete from reportlabel");
	}

	@Test
	public void addMaximoDataAddsTheFullDatabaseRecords() throws Exception {
		// This command also reads ./xliff/reference and writes ./xliff/export without folder
		// arguments.
		export(Path.of("xliff", "reference"), "DE");
		Path ref = Path.of("xliff", "reference", "MAXMESSAGES.xliff");
		write(ref, read(ref).replace("<target>One</target>", "<target>Eins</target>"));
		sql("insert into maxmessages (maxmessagesid, msggroup, msgkey, value) values (9909, 'xltest', 'i', 'Nine')");

		run("-ADDMAXIMODATA");

		String text = read(Path.of("xliff", "export", "MAXMESSAGES.xliff"));
		// The output keeps the reference's Eins and adds the source of the new row i.
		assertTrue(text.contains("<target>Eins</target>"));
		assertTrue(text.contains("<source>Nine</source>"));
	}

	@Test
	public void checkTranslationComparesTheDatabaseWithTheFiles() throws Exception {
		export(Path.of("xliff", "en"), "EN");
		Path file = Path.of("xliff", "en", "MAXMESSAGES.xliff");
		// The file's target for a becomes Uno, which differs from the database's One. A unit for
		// xltest:nothere, which has no row, is also added.
		String text = read(file).replace("<target>One</target>", "<target>Uno</target>");
		write(file, text.replace("</body>", "<trans-unit id=\"9999\"><source>x</source><target>x</target><sup:Reference Type=\"Column\">VALUE</sup:Reference>"
				+ "<sup:Reference Type=\"DatabaseID\">xltest:nothere</sup:Reference></trans-unit></body>"));

		String log = run("-CHECKTRANSLATION", "-VERBOSE");

		assertTrue(log.contains("EN MAXMESSAGES xltest:a VALUE: database \"One\", file \"Uno\"."));
		assertTrue(log.contains("EN MAXMESSAGES xltest:nothere VALUE: not in the database."));
		// The summary must report 1 different and 1 missing record. The count of matching records
		// depends on rows other tests left behind, so the pattern accepts any number.
		assertTrue(log.matches("(?s).*EN MAXMESSAGES: \\d+ as in the files, 1 different, 1 not in the database.*"));
	}

	@Test
	public void checkDomainsFindsTheDomainErrors() throws Exception {
		// Domain XLSTAT has the default value A and the non-default B. XLNODOM gets an alndomain
		// row here but no maxdomain row.
		sql("insert into maxdomain (maxdomainid, domainid, domaintype) values (9901, 'XLSTAT', 'SYNONYM')",
			"insert into synonymdomain (domainid, maxvalue, value, defaults) values ('XLSTAT', 'A', 'A', 1)",
			"insert into synonymdomain (domainid, maxvalue, value, defaults) values ('XLSTAT', 'B', 'B', 0)",
			"insert into alndomain (alndomainid, domainid, value) values (9901, 'XLNODOM', 'A')");

		String log = run("-CHECKDOMAINS", "-VERBOSE");

		// The trailing newline makes each check match a whole entry: B is reported, A is not, and
		// XLNODOM is reported under ALNDOMAIN.
		assertTrue(log.contains("SYNONYMDOMAIN: XLSTAT:B\n"));
		assertFalse(log.contains("SYNONYMDOMAIN: XLSTAT:A\n"));
		assertTrue(log.contains("ALNDOMAIN: XLNODOM\n"));
	}

	@Test
	public void resetStartCentersSetsTheDatabaseLabels() throws Exception {
		// Template 9901 holds readable XML whose contentuid values SC1 and SC1P1 match maxlabels
		// rows. Template 9902 is cut off, to test the unreadable case.
		sql("insert into sctemplate (sctemplateid, name, presentation) values (9901, 'T1', "
				+ "'<startcenter contentuid=\"SC1\" description=\"Old\"><resultset contentuid=\"SC1P1\" description=\"Old list\"/></startcenter>')",
			"insert into sctemplate (sctemplateid, name, presentation) values (9902, 'T2', '<startcenter')",
			"insert into maxlabels (maxlabelsid, app, property, id, value) values (9901, 'STARTCNTR', 'label', 'SC1', 'Start')",
			"insert into maxlabels (maxlabelsid, app, property, id, value) values (9902, 'STARTCNTR', 'label', 'SC1P1', 'My list')");

		String log = run("-RESETSTARTCENTERS");

		// Each description is replaced by the maxlabels value for its contentuid, so Old becomes
		// Start and Old list becomes My list.
		assertEquals("<startcenter contentuid=\"SC1\" description=\"Start\"><resultset contentuid=\"SC1P1\" description=\"My list\"/></startcenter>",
				value("select presentation from sctemplate where sctemplateid = 9901"));
		assertTrue(log.contains("Start center template 9902 cannot be read"));
		// Only 9901 counts as reset; 9902 is logged.
		assertTrue(log.contains("1 start centers reset."));
	}

	@Test
	public void fixTdtVersionStoresTheImportedVersions() throws Exception {
		// XLIFF plus a language maps to pmp CORE, and XLIFF plus a language, an underscore and a
		// package maps to that package. A value that is not a version is reported, as the asserts
		// below show.
		sql("insert into maxvars (varname, varvalue) values ('XLIFFFR', 'V7610-90')",
			"insert into maxvars (varname, varvalue) values ('XLIFFJA_XLPMP2', 'V7610-91')",
			"insert into maxvars (varname, varvalue) values ('XLIFFKO', 'latest')",
			"insert into tdtversion (pmp, langcode, version) values ('CORE', 'FR', 'V7600-01')");

		String log = run("-FIXTDTVERSION");

		// The existing CORE/FR row is updated from V7600-01 to V7610-90 rather than added again.
		assertEquals("V7610-90", value("select version from tdtversion where pmp = 'CORE' and langcode = 'FR'"));
		assertEquals("V7610-91", value("select version from tdtversion where pmp = 'XLPMP2' and langcode = 'JA'"));
		// The invalid KO value yields no tdtversion row at all.
		assertEquals(null, value("select version from tdtversion where langcode = 'KO'"));
		assertTrue(log.contains("XLIFFKO holds no valid version (latest)"));
	}
}
