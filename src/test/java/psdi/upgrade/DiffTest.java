/*
 * Tests for the upgrade tools. Each test builds a folder tree under target/install-test like an
 * install and copies Validate.class and the V600 MetaDoc.xml into it. Most tests then start a tool
 * in a separate JVM with that tree first on the classpath, and check its merged console output and
 * the database rows it leaves. One test dumps the shipped database into a second, altered copy so
 * the metadata builders have a difference to find. The last test needs no child process: it parses
 * a hand-built element and passes it to a DifferenceReport that collects its messages.
 */
package psdi.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import psdi.configure.ConfigXMLFactory;
import psdi.configure.TableElement;
import psdi.configure.Validate;
import psdi.server.FreshServer;

/**
 * The metadata document readers, run by their main in the folders of an install (the tools find
 * their files from where their classes are): the shipped V600 MetaDoc.xml is read.
 */
public class DiffTest {
	/**
	 * Kept absolute so the classpath entries built from it are full paths when handed to the child
	 * JVM.
	 */
	private File install = new File("target/install-test").getAbsoluteFile();

	@Before
	public void setUp() throws Exception {
		// Started before every test and stopped in tearDown, so each test gets its own start/stop
		// pair.
		FreshServer.start();
		// The Upgrade runs pass this folder with -d, so it must exist beforehand.
		new File("target/upgrade-log").mkdirs();
		File bo = new File(install, "applications/maximo/businessobjects/classes/psdi/configure");
		File meta = new File(install, "tools/maximo/classes/psdi/upgrade/V600/en");
		bo.mkdirs();
		meta.mkdirs();
		// A relative resource name resolves against Validate's own package, so this reads
		// psdi/configure/Validate.class. REPLACE_EXISTING lets a tree left by an earlier test be
		// overwritten.
		try (InputStream in = Validate.class.getResourceAsStream("Validate.class")) {
			Files.copy(in, new File(bo, "Validate.class").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		try (InputStream in = Diff.class.getResourceAsStream("/psdi/upgrade/V600/en/MetaDoc.xml")) {
			Files.copy(in, new File(meta, "MetaDoc.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@After
	public void tearDown() {
		FreshServer.stop();
	}

	/**
	 * Both install class roots come before the test classpath, and the first classpath match wins.
	 * Classes and resources copied into the tree therefore take precedence over the ones the build
	 * provides.
	 */
	private String run(String... args) throws Exception {
		return runFrom(install + "/applications/maximo/businessobjects/classes" + File.pathSeparator + install + "/tools/maximo/classes", args);
	}

	private String runFrom(String classes, String... args) throws Exception {
		// Uses the same JVM as the test and passes h2.baseDir on, so relative database paths in
		// the child resolve against the same base as here.
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dh2.baseDir=" + System.getProperty("h2.baseDir"), "-cp",
				classes + File.pathSeparator + System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(args));
		// Error output is merged into standard output so exceptions show up in the text the tests
		// check. The stream is read to its end before waitFor so the child cannot stall on a full
		// pipe.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = p.getInputStream()) {
			in.transferTo(out);
		}
		p.waitFor();
		// The exit code is not kept; every test judges the run only by this text.
		return out.toString("UTF-8");
	}

	@Test
	public void diffReportsTheDifferencesOfTheMetadataDocument() throws Exception {
		String out = run("psdi.upgrade.Diff", "-sV600", "-nMetaDoc.xml");
		assertTrue(out, out.contains("The following tables do not exist in updated database:"));
		assertTrue(out, out.contains("MAXIFACEPROC"));
		// Matched literally, so the report's tabs and padding spaces must stay exactly as they
		// are.
		assertTrue(out, out.contains("Table: INBOUNDCOMM\t\tAttribute: PERSONID\t\t\tOLD LENGTH:30    \tNEW LENGTH: 62"));
		assertTrue(out, out.contains("The following MAXMENU  do not exist in etalon database:"));
		assertTrue(out, out.contains("MODULE|SETUP|10046|0"));
	}

	/** Runs only with the database stand-in that answers the Oracle session date format the builders set. */
	@Test
	public void theMetadataBuildersWriteAChangedColumnLengthAndARemovedApplication() throws Exception {
		try {
			Class.forName("psdi.server.OracleH2Driver");
		} catch (ClassNotFoundException e) {
			// Marks the test as skipped rather than failed when the driver class is not on the
			// classpath.
			Assume.assumeNoException(e);
		}
		Properties p = FreshServer.shippedProperties();
		// A URL containing ./target/db/maximo becomes one with ./target/db-old/maximo; a URL
		// without that segment is left unchanged.
		String url = p.getProperty("mxe.db.url"), oldUrl = url.replace("./target/db/maximo", "./target/db-old/maximo");
		try (Connection con = DriverManager.getConnection(url, p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"))) {
			// H2's SCRIPT TO writes the whole current database out as SQL statements.
			con.createStatement().execute("script to 'target/db-old.sql'");
		}
		// Removes any earlier copy so the script is replayed into a freshly created database.
		new File(System.getProperty("h2.baseDir"), "target/db-old/maximo.mv.db").delete();
		try (Connection old = DriverManager.getConnection(oldUrl, p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"))) {
			old.createStatement().execute("runscript from 'target/db-old.sql'");
			// These two edits are the differences checked below: the current length of 20 is
			// reported as new and 30 as old, and CGRPASSIGN exists only in the current database,
			// so it shows as NEWONLY.
			old.createStatement().executeUpdate("update maxattribute set length = 30 where objectname = 'ASSET' and attributename = 'ASSETTAG'");
			old.createStatement().executeUpdate("delete from maxapps where app = 'CGRPASSIGN'");
		}
		// The builders run with only the tools class root, not the business-object root.
		File classes = new File(install, "tools/maximo/classes"), v7600 = new File(classes, "psdi/upgrade/V7600");
		new File(v7600, "en").mkdirs();
		for (String f : new String[] { "VersionSequence.xml", "V7600/en/MetaFormat.sql" })
			try (InputStream in = Diff.class.getResourceAsStream("/psdi/upgrade/" + f)) {
				Files.copy(in, new File(classes, "psdi/upgrade/" + f).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		for (String tool : new String[] { "BuildUpgMetadata", "BuildDiff" }) {
			// Deleted before each tool so the checks below read the document this tool wrote, not
			// the previous tool's.
			new File(v7600, "en/MetaDoc.xml").delete();
			String out = runFrom(classes.getPath(), "psdi.upgrade." + tool, "-k" + new File("001_com/src/main/resources").getAbsolutePath(), "-a" + oldUrl);
			assertTrue(out, out.contains("Writing DAT file Services.dat") && !out.contains("Exception") && new File(v7600, "ClassNames.dat").exists());
			// Collapsing every whitespace run to one space keeps the XML checks independent of
			// indentation and line breaks.
			String doc = new String(Files.readAllBytes(new File(v7600, "en/MetaDoc.xml").toPath()), "UTF-8").replaceAll("\\s+", " ");
			assertTrue(doc, doc.contains("<COLUMN name=\"ASSETTAG\" status=\"OLDANDNEW\"> <ATTRIBUTE name=\"LENGTH\" old=\"30\" new=\"20\" />"));
			assertTrue(doc, doc.contains("<KEY key=\"CGRPASSIGN\" status=\"NEWONLY\">"));
		}
	}

	@Test
	public void aFullReleaseSixUpgradeRunsEveryCallout() throws Exception {
		Properties p = FreshServer.shippedProperties();
		String out = run("psdi.upgrade.Upgrade", "-k" + new File("001_com/src/main/resources").getAbsolutePath(),
				"-d" + new File("target/upgrade-log").getAbsolutePath(), "-vV600", "-e");
		assertTrue(out, out.contains("Running upgrade callout psdi.upgrade.V600.UpgradeEmailListenerLSNRBP"));
		assertTrue(out, out.contains("Upgrade completed without errors") && !out.contains("Exception"));
		try (Connection con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"))) {
			// Each scalar subquery must return at most one row. The five values are joined with |
			// so a single assertion covers them all.
			ResultSet rs = con.createStatement().executeQuery("select (select attemptresult from logintracking), (select messagetype || ' ' || intobjectname from maxifaceout),"
					+ " (select messagetype from maxifacein), (select count(*) from wfnode where processname = 'LSNRBP'), (select membernodeid from wfaction where processname = 'LSNRBP')");
			assertTrue(rs.next());
			assertEquals("SUCCESS|Publish MXPOUSER|Sync|2|2", rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5));
		}
	}

	@Test
	public void theNewOnlyRowsOfTheDocumentBecomeInsertsForTheMissingRolesOnly() throws Exception {
		Properties p = FreshServer.shippedProperties();
		String out = run("psdi.upgrade.Upgrade", "-k" + new File("001_com/src/main/resources").getAbsolutePath(),
				"-d" + new File("target/upgrade-log").getAbsolutePath(), "-vV600", "-cUpgradeEmailListenerCommTmp", "-e");
		assertTrue(out, out.contains("Upgrade completed without errors"));
		try (Connection con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"))) {
			// Ordered by role, so LSNRADMIN must come before LSNRSENDTO; the final rs.next check
			// proves no third role was inserted.
			ResultSet rs = con.createStatement().executeQuery("select maxrole, description from maxrole order by maxrole");
			assertTrue(rs.next());
			assertEquals("LSNRADMIN", rs.getString(1));
			assertEquals("E-mail listener administrator", rs.getString(2));
			assertTrue(rs.next());
			assertEquals("LSNRSENDTO", rs.getString(1));
			assertTrue(!rs.next());
		}
	}

	@Test
	public void theDifferenceReportListsAViewOfTheMetadataDocumentAsAView() throws Exception {
		HashMap<String, String> view = new HashMap<String, String>();
		view.put("OBJECTNAME", "MYVIEW");
		// The ISVIEW value of 1 is what should make the report list MYVIEW as a view.
		view.put("ISVIEW", "1");
		Element doc = new Element("METADATA");
		doc.addContent(new TableElement("MYVIEW", view, null));
		SAXBuilder builder = new SAXBuilder(false);
		// The element is written to text and parsed back through ConfigXMLFactory, so the report
		// receives elements built by that factory.
		builder.setFactory(new ConfigXMLFactory(null));
		Element read = builder.build(new StringReader(new XMLOutputter().outputString(new Document(doc)))).getRootElement();
		final StringBuilder report = new StringBuilder();
		// Collects every message with a newline after it, so one assertion can match text that
		// spans several messages.
		DifferenceReport diff = new DifferenceReport() {
			public void showMsg(String msg) {
				report.append(msg).append('\n');
			}
		};
		diff.setRoot(read);
		diff.validateMetaData();
		// Expects the heading followed by a newline and a tab before each view name.
		assertTrue(report.toString(), report.toString().contains("The following views will be added: \n\tMYVIEW"));
	}
}
