package psdi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
	private Connection con;
	private ByteArrayOutputStream log = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		FreshServer.start();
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
		ScriptExecutionInfo info = ScriptExecutionInfo.getScriptExecutionInfo("target", product, script, con);
		assertTrue(script + " is found", !info.scriptNotFound());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("-d", "target/upgrade-log");
		info.setParams(params);
		info.executeScript(new PrintStream(log, true));
		con.commit();
	}

	private String value(String sql) throws Exception {
		ResultSet rs = con.createStatement().executeQuery(sql);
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

		run("tamitbase", "V7200_07");
		assertTrue(value("select viewselect from maxview where viewname = 'COMPUTERSYSTEM'").endsWith("dpacomputer.tloamplatformbase"));
		assertTrue(value("select viewselect from maxviewcfg where viewname = 'DPACCPU'").contains("dpacpu.tloamcputype"));
		assertEquals("N", value("select changed from maxobjectcfg where objectname = 'COMPUTERSYSTEM'"));

		try {
			run("mt", "V7610_02");
			fail("the multitenant index script needs the DB2 catalog");
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().toUpperCase().contains("SYSCAT"));
		}
	}

	@Test
	public void updateDBtoDateRunsAScriptClassByNameThroughItsTwoArgumentConstructor() throws Exception {
		UpdateDBtoDate runner = new UpdateDBtoDate();
		runner.setInputDir("script");
		runner.setFileName("V7114_21");
		runner.out = new PrintStream(log, true);
		runner.runScript(con);
		assertEquals("Deutsch", value("select languagename from language where maxlangcode = 'DE'"));
		assertTrue(log.toString(), log.toString().contains("Calling the class :  psdi.script.en.V7114_21"));
	}

	@Test
	public void aMissingScriptIsReportedNotRun() throws Exception {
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
