/*
 * Runs versioned upgrade script classes against a fresh server database by three routes.
 * ScriptExecutionInfo looks one script up by product and name, RunScripts steps a version counter
 * in maxvars, and UpdateDBtoDate calls a script class by name. The shared connection has
 * auto-commit off, so the run helper commits after each script and value() reads through the same
 * session. All script output goes to one in-memory log that assertions search. setUp opens the
 * connection each test uses, and tearDown closes it before stopping the server.
 */
package psdi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.server.FreshServer;

/** The versioned upgrade scripts, run by name the way RunScripts runs them, on the server's database. */
public class ScriptExecutionInfoTest {
	/**
	 * Opened per test in setUp; scripts and queries share it, so value() sees work even before it
	 * is committed.
	 */
	private Connection con;
	/**
	 * Collects the printed output of every script run in a test, for assertions on logged
	 * messages.
	 */
	private ByteArrayOutputStream log = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		FreshServer.start();
		// The -d parameter given to the scripts names this folder, so it is created before the
		// first run.
		new File("target/upgrade-log").mkdirs();
		Properties p = FreshServer.shippedProperties();
		con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
		con.setAutoCommit(false);
	}

	@After
	public void tearDown() throws Exception {
		con.close();
		FreshServer.stop();
	}

	private void run(String product, String script) throws Exception {
		// The root passed here, target, is the same one later given to RunScripts and
		// UpdateDBtoDate; a name with no class still yields an object, whose scriptNotFound is
		// then true.
		ScriptExecutionInfo info = ScriptExecutionInfo.getScriptExecutionInfo("target", product, script, con);
		assertTrue(script + " is found", !info.scriptNotFound());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("-d", "target/upgrade-log");
		info.setParams(params);
		info.executeScript(new PrintStream(log, true));
		// Commits each run's work before the next, so a later run that throws leaves the earlier
		// scripts' changes in place.
		con.commit();
	}

	private String value(String sql) throws Exception {
		ResultSet rs = con.createStatement().executeQuery(sql);
		// Returns the first column of the first row as text, or null when the query gives no row;
		// the statement and result set stay open until the connection closes.
		return rs.next() ? rs.getString(1) : null;
	}

	@Test
	public void aScriptOfEachGroupChangesItsRows() throws Exception {
		run("scheduler", "V7510_20");
		assertEquals("2", value("select objectid from maxintobjdetail where intobjectname = 'MXASSET' and objectname = 'ASSETOPSKD'"));
		assertEquals("5", value("select count(*) from maxintobjalias where intobjectname = 'MXASSET' and objectid = 2"));

		run("script", "V7114_21");
		assertEquals("Français", value("select languagename from language where maxlangcode = 'FR'"));
		assertEquals("0", value("select localizable from maxattributecfg where objectname = 'LANGUAGE' and attributename = 'LANGUAGENAME'"));

		run("script", "V7609_25");
		assertEquals("2", value("select count(*) from crontaskparam where crontaskname = 'PMWoGenCronTask' and instancename = 'PMWOGEN1'"));
		assertEquals("1", value("select count(*) from crontaskparam where instancename = 'PMWOGEN1' and parameter = 'instance_pm_sqlwhere'"));

		run("tamitbase", "V7200_07");
		assertTrue(value("select viewselect from maxview where viewname = 'COMPUTERSYSTEM'").endsWith("dpacomputer.tloamplatformbase"));
		assertTrue(value("select viewselect from maxviewcfg where viewname = 'DPACCPU'").contains("dpacpu.tloamcputype"));
		assertEquals("N", value("select changed from maxobjectcfg where objectname = 'COMPUTERSYSTEM'"));
		run("tamitbase", "V7200_20");
		assertEquals("64", value("select length from maxattribute where objectname = 'ASSET' and attributename = 'SERIALNUM'"));
		assertEquals("64", value("select length from maxattributecfg where objectname = 'ASSET' and attributename = 'ASSETTAG'"));

		run("tamitbase", "V7200_64");
		assertEquals("ACROBAT READER|9.1|ADOBE", value("select t.uniqueid from tloamsoftware t, dpasoftware d where d.softwareid = 11 and t.tloamsoftwareid = d.tloamsoftwareid"));
		assertEquals(value("select tloamsoftwareid from dpasoftware where softwareid = 11"), value("select tloamsoftwareid from dpasoftware where softwareid = 12"));
		assertEquals(value("select tloamsoftwareid from tloamsoftware where swname = 'Acrobat Reader'"), value("select targetsoftwareid from tloamsoftware where swname = 'Adobe Reader'"));

		// This script is expected to throw an SQLException naming the SYSCAT catalog, which this
		// database lacks; upper-casing makes the check independent of the message's case.
		try {
			run("mt", "V7610_02");
			fail("the multitenant index script needs the DB2 catalog");
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().toUpperCase().contains("SYSCAT"));
		}
	}

	@Test
	public void runScriptsRunsTheScriptsAfterTheNumberInMaxvarsAndStepsIt() throws Exception {
		// The connection source hands back the test's own connection, so the runner works in the
		// same uncommitted session that value() reads.
		RunScripts runner = new RunScripts(new ConnectionSource() {
			public Connection getConnection() throws Exception {
				return con;
			}
		}, new HashMap<String, String>(), null, "target");
		runner.setOutPrintStream(new PrintStream(log, true));
		// After this run MAXUPG must read V7600-40: the release and the second number joined by a
		// dash.
		runner.run("scheduler", 38, 40, "V7600", con, "MAXUPG", "scheduler");
		assertEquals("V7600-40", value("select varvalue from maxvars where varname = 'MAXUPG'"));
		assertEquals("LABOR_WILSON", value("select skdresourceid from skdreservation where skdactivityid = 'WO1001'"));
		assertEquals("1", value("select count(*) from maxmenu where keyvalue = 'CGRPASSIGN'"));
	}

	/** Every versioned script but the multitenant ones, each run by RunScripts from the number before it, in release order. */
	@Test
	public void theVersionedScriptsRunThroughRunScriptsAndLeaveTheirChanges() throws Exception {
		// An extra organization for scripts that add rows per organization; the autokey and glauth
		// checks below count two organizations.
		con.createStatement().executeUpdate("insert into organization (organizationid, orgid) values (102, 'EAGLEUK')");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("-k", "001_com/src/main/resources");
		params.put("-d", "target/upgrade-log");
		// No connection source is given here; each run call below passes the connection directly.
		RunScripts runner = new RunScripts(null, params, null, "target");
		runner.setOutPrintStream(new PrintStream(log, true));
		// The sorted map of script names gives the release order the loop runs in.
		java.util.TreeMap<String, String> scripts = new java.util.TreeMap<String, String>();
		for (String product : new String[] { "scheduler", "script", "tamitbase" })
			for (String f : new File(getClass().getResource("/psdi/" + product + "/en").toURI()).list())
				scripts.put(f.replaceAll("_(\\d\\d)\\.", "_0$1.").replace(".class", ""), product);
		// A name found under two products keeps only the last product and lowers this count.
		assertEquals(59, scripts.size());
		for (java.util.Map.Entry<String, String> e : scripts.entrySet()) {
			String release = e.getKey().substring(0, e.getKey().indexOf('_'));
			// n is parsed from the padded form; parseInt reads 021 as 21.
			int n = Integer.parseInt(e.getKey().substring(release.length() + 1));
			// MAXUPG is set one step back first, for example V7114-20 for V7114_021, so the run
			// goes from 20 to 21 and must leave V7114-21.
			con.createStatement().executeUpdate("update maxvars set varvalue = '" + release + "-" + (n - 1) + "' where varname = 'MAXUPG'");
			runner.run(e.getValue(), n - 1, n, release, con, "MAXUPG", e.getValue());
			assertEquals(release + "-" + n, value("select varvalue from maxvars where varname = 'MAXUPG'"));
		}
		String[][] changes = {
				{ "select count(*) from skdobject where datagroupname = 'ROTTOOLS' and skdobjectid < 10000", "4" },
				{ "select count(*) from skddatagroup where groupname = 'ASSIGNMENT'", "1" },
				{ "select count(*) from autokey where autokeyname = 'ADDRESSCODEID' and seed = 1000 and orgid in ('EAGLENA', 'EAGLEUK')", "2" },
				{ "select count(*) from maxmenu where keyvalue in ('SRVAD', 'ADRMT') and maxmenuid > 1", "2" },
				{ "select seed from autokey where autokeyname = 'MAPNAME'", "1000" },
				{ "select langcode from skdproperty where propertyname = 'DEFAULTSKILL'", "EN" },
				{ "select count(*) from maxview where viewname = 'COMPUTERSYSTEM' and viewselect like '%dpacomputer.plantcode1%'", "1" },
				{ "select length from maxattributecfg where objectname = 'PMSTATUSDUMMY' and attributename = 'MEMO'", "50" },
				{ "select count(*) from maxattribute where attributename = 'SWAPPED' and objectname in ('ACTCIRELATION', 'RELATIONRULES')", "2" },
				{ "select count(*) from information_schema.indexes where index_name = 'ACTCIRELATION_NDX4'", "1" },
				{ "select parentloggerid from maxlogger where maxloggerid = 2", "1" },
				{ "select count(*) from glauth where orgid in ('EAGLENA', 'EAGLEUK') and glaccountfield = 'GLDEBITACCT'", "2" },
				{ "select count(*) from glauth where orgid = 'X'", "0" },
				{ "select lower || '-' || upper from ahblthresholdrange where rangename = 'HIGH_1'", "60.0-60.0" },
				{ "select count(*) from maxendpointdtl where endpointname = 'JMSOUT' and property in ('DELIVERYMODE', 'PRIORITY', 'TIMETOLIVE')", "3" },
				{ "select listagg(taskfltrvalkey, ',') within group (order by recontaskfltrvalid) from recontaskfltrval", "100,101" } };
		for (String[] c : changes)
			assertEquals(c[0], c[1], value(c[0]));
		// The loop also completes while a script reports a master script it cannot find.
		assertTrue(log.toString(), log.toString().contains("Master script V7501_08 not found"));
	}

	@Test
	public void updateDBtoDateRunsAScriptClassByNameThroughItsTwoArgumentConstructor() throws Exception {
		UpdateDBtoDate runner = new UpdateDBtoDate();
		// The input folder names the product group; with the file name it gives the class the log
		// reports, psdi.script.en.V7114_21.
		runner.setInputDir("script");
		runner.setFileName("V7114_21");
		runner.out = new PrintStream(log, true);
		runner.runScript(con);
		assertEquals("Deutsch", value("select languagename from language where maxlangcode = 'DE'"));
		assertTrue(log.toString(), log.toString().contains("Calling the class :  psdi.script.en.V7114_21"));
	}

	@Test
	public void aMissingScriptIsReportedNotRun() throws Exception {
		// Step 99 has no class in the scheduler group, so the lookup reports it as not found
		// instead of throwing; executing it then throws a message that names the script.
		ScriptExecutionInfo info = ScriptExecutionInfo.getScriptExecutionInfo("target", "scheduler", "V7510_99", con);
		assertTrue(info.scriptNotFound());
		try {
			info.executeScript(new PrintStream(log, true));
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("V7510_99"));
		}
	}
}
