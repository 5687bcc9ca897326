/*
 * The two start-center template tools run as child java processes against the shipped database.
 * Each run gets -k pointing at the resources directory and -r pointing at a fresh temporary root
 * that holds tools/maximo. Labels and template XML are then read back over JDBC. Extraction must
 * give the start center, each portlet and each attribute a label id. Reconfiguration moves query
 * links from attributes onto their resultset and removes resultsets whose query is missing. It
 * refuses with exit 1 and a log message when LAYOUT lacks its query columns, and it leaves a
 * template unchanged if part of the template's update fails.
 */
package psdi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.dbmanage.ScriptRun;
import psdi.dbmanage.connection.DatabaseConnectionFactory;
import psdi.server.FreshServer;

/** ExtractSCTemplateLabels and ReconfigSCTemplateQueryLinks by their mains (-k -r) on start-center templates made here. */
public class StartCenterTemplateToolsTest {
	private Connection con;
	/**
	 * A new temporary root for each test, so the log directory under it belongs to that test
	 * alone.
	 */
	private File root;

	@Before
	public void setUp() throws Exception {
		FreshServer.start();
		Properties p = FreshServer.shippedProperties();
		con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
		root = Files.createTempDirectory("sct").toFile();
		new File(root, "tools/maximo").mkdirs();
	}

	@After
	public void tearDown() throws Exception {
		con.close();
		FreshServer.stop();
	}

	/**
	 * Runs the tool's main in a child JVM with the test's class path and h2.baseDir, sharing the
	 * console, and returns the exit code. These tests expect 0 for success and 1 for refusal.
	 */
	private int run(Class<?> tool) throws Exception {
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dh2.baseDir=" + System.getProperty("h2.baseDir"), "-cp", System.getProperty("java.class.path"),
			tool.getName(), "-k001_com/src/main/resources", "-r" + root.getPath()).inheritIO().start();
		return p.waitFor();
	}

	private String value(String sql) throws Exception {
		try (ResultSet rs = con.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * The contentuid SCT1 seeds the ids: SCT1 for the start center, SCT1P1 for its first portlet
	 * and SCT1P1wonum for that portlet's wonum column. Each id is stored under app STARTCNTR with
	 * its description as the value, and the rewritten attribute carries its id as contentuid.
	 */
	@Test
	public void extractGivesEachPortletAndColumnALabel() throws Exception {
		con.createStatement().execute("insert into sctemplate (sctemplateid, name, presentation, contentuid) values (1, 'MAINT', "
			+ "'<startcenter description=\"Maintenance\"><resultset description=\"Open work\"><attribute querycolumn=\"wonum\" description=\"Work order\"/></resultset></startcenter>', 'SCT1')");
		assertEquals(0, run(ExtractSCTemplateLabels.class));
		assertEquals("Maintenance", value("select value from maxlabels where app = 'STARTCNTR' and id = 'SCT1'"));
		assertEquals("Open work", value("select value from maxlabels where app = 'STARTCNTR' and id = 'SCT1P1'"));
		assertEquals("Work order", value("select value from maxlabels where app = 'STARTCNTR' and id = 'SCT1P1wonum'"));
		assertTrue(value("select presentation from sctemplate"), value("select presentation from sctemplate").contains("<attribute contentuid=\"SCT1P1wonum\""));
	}

	/**
	 * The first run must exit 1 because LAYOUT lacks its query columns, and its log must name
	 * V7116_72.dbc. After layoutquerycolumns.dbc adds them, a second run exits 0 and fills layout
	 * 5's clausename from query 11. The portlet pointing at query 99, which does not exist, is
	 * removed.
	 */
	@Test
	public void reconfigRefusesWithoutTheLayoutQueryColumnsAndRunsOnceTheyAreAdded() throws Exception {
		try (Statement s = con.createStatement()) {
			s.execute("insert into query (queryid, app, clausename, owner) values (11, 'WOTRACK', 'OPENWO', 'MAXADMIN')");
			s.execute("insert into layout (layoutid) values (5)");
			s.execute("insert into rsconfig (layoutid, queryid, querycolumn) values (5, 11, 'wonum')");
			s.execute("insert into sctemplate (sctemplateid, name, presentation) values (2, 'WORK', '<startcenter><resultset><attribute app=\"WOTRACK\" queryid=\"11\" querycolumn=\"wonum\"/></resultset>"
				+ "<resultset><attribute app=\"WOTRACK\" queryid=\"99\" querycolumn=\"ponum\"/></resultset></startcenter>')");
			// a LAYOUT table from before the upgrade script that adds its query columns
			s.execute("alter table layout drop column queryapp");
			s.execute("alter table layout drop column queryowner");
			s.execute("alter table layout drop column queryclausename");
		}
		assertEquals(1, run(ReconfigSCTemplateQueryLinks.class));
		File[] logs = new File(root, "tools/maximo/log").listFiles();
		// root is new for this test, so the one log written by the failed run is the first file
		// listed.
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("Please run script 'V7116_72.dbc' first."));

		ScriptRun script = new ScriptRun();
		// The script is loaded from the test resources by URI and run the same way the script
		// engine tests run theirs.
		script.giveScriptFile(new File(getClass().getResource("/startcenter/layoutquerycolumns.dbc").toURI()).getPath());
		script.setConnection(DatabaseConnectionFactory.getDatabaseConnection(new File("001_com/src/main/resources/maximo.properties")));
		script.run();
		script.close();
		assertEquals(0, run(ReconfigSCTemplateQueryLinks.class));
		assertEquals("OPENWO", value("select queryclausename from layout where layoutid = 5"));
		// Any leading XML declaration is cut off before comparing, so only the template body has
		// to match.
		assertEquals("<startcenter><resultset queryapp=\"WOTRACK\" queryclausename=\"OPENWO\" queryowner=\"MAXADMIN\"><attribute querycolumn=\"wonum\"/></resultset></startcenter>",
			value("select presentation from sctemplate").replaceFirst("^<\\?xml[^>]*\\?>", ""));
	}

	/**
	 * Neither template has a contentuid; their labels A and B must land under two distinct ids
	 * rather than share one.
	 */
	@Test
	public void extractGivesTemplatesWithoutAnIdEachTheirOwn() throws Exception {
		con.createStatement().execute("insert into sctemplate (sctemplateid, name, presentation) values (3, 'A', '<startcenter description=\"A\"><resultset description=\"Open\"/></startcenter>'), "
			+ "(4, 'B', '<startcenter description=\"B\"><resultset description=\"Closed\"/></startcenter>')");
		assertEquals(0, run(ExtractSCTemplateLabels.class));
		assertEquals("2", value("select count(distinct id) from maxlabels where app = 'STARTCNTR' and value in ('A', 'B')"));
	}

	/**
	 * The first resultset already carries queryapp, queryclausename and queryowner and stays
	 * unchanged. Inside column, the portlet on query 11 is rewritten and the one on query 99 is
	 * removed, so nested resultsets are handled as well.
	 */
	@Test
	public void reconfigKeepsMigratedPortletsAndRemovesNestedUnmatchedOnes() throws Exception {
		try (Statement s = con.createStatement()) {
			s.execute("insert into query (queryid, app, clausename, owner) values (11, 'WOTRACK', 'OPENWO', 'MAXADMIN')");
			s.execute("insert into sctemplate (sctemplateid, name, presentation) values (2, 'WORK', '<startcenter><resultset queryapp=\"WOTRACK\" queryclausename=\"OPENWO\" queryowner=\"MAXADMIN\"><attribute querycolumn=\"wonum\"/></resultset>"
				+ "<column><resultset><attribute app=\"WOTRACK\" queryid=\"11\" querycolumn=\"status\"/></resultset><resultset><attribute app=\"WOTRACK\" queryid=\"99\" querycolumn=\"ponum\"/></resultset></column></startcenter>')");
		}
		assertEquals(0, run(ReconfigSCTemplateQueryLinks.class));
		assertEquals("<startcenter><resultset queryapp=\"WOTRACK\" queryclausename=\"OPENWO\" queryowner=\"MAXADMIN\"><attribute querycolumn=\"wonum\"/></resultset>"
			+ "<column><resultset queryapp=\"WOTRACK\" queryclausename=\"OPENWO\" queryowner=\"MAXADMIN\"><attribute querycolumn=\"status\"/></resultset></column></startcenter>",
			value("select presentation from sctemplate").replaceFirst("^<\\?xml[^>]*\\?>", ""));
	}

	@Test
	public void reconfigKeepsATemplateWholeWhenAPieceOfItsUpdateFails() throws Exception {
		// Each original portlet is 82 characters, for 2487 in all with the start-center tags,
		// which fits under the 3000 limit. Rewritten, each becomes 121, for 3657 in all.
		StringBuilder portlets = new StringBuilder();
		for (int i = 0; i < 30; i++)
			portlets.append("<resultset><attribute app=\"WOTRACK\" queryid=\"11\" querycolumn=\"wonum\"/></resultset>");
		String presentation = "<startcenter>" + portlets + "</startcenter>";
		try (Statement s = con.createStatement()) {
			s.execute("insert into query (queryid, app, clausename, owner) values (11, 'WOTRACK', 'OPENWO', 'MAXADMIN')");
			s.execute("insert into sctemplate (sctemplateid, name, presentation) values (2, 'WORK', '" + presentation + "')");
			// the rewritten template is longer than the column allows, so its second piece is refused
			s.execute("alter table sctemplate add constraint sctemplate_len check (length(presentation) <= 3000)");
		}
		assertEquals(1, run(ReconfigSCTemplateQueryLinks.class));
		// Exit 1 together with the unchanged stored text shows the template's update is applied
		// whole or not at all.
		assertEquals(presentation, value("select presentation from sctemplate"));
	}
}
