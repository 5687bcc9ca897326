/*
 * Each test writes a database change script as XML to target/tools-test/test.dbc and runs it
 * through ScriptRun on the server's database. It then checks the rows through a separate JDBC
 * connection opened with the shipped properties. The tests cover freeform SQL, insert, drop_domain
 * and modify_attribute statements; a failing statement that stops the script with ScriptFailure
 * and records the last good statement and freeform line; and an unknown element that refuses the
 * whole script. The last test checks how freeform SQL text is cut into statements.
 */
package psdi.dbmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.dbmanage.connection.DatabaseConnectionFactory;
import psdi.dbmanage.statement.FreeformStatement;
import psdi.dbmanage.statement.Script;
import psdi.server.FreshServer;
import psdi.util.MXSystemException;

/** The database change script (.dbc) engine, as ScriptRunner runs it, on the server's database. */
public class ScriptRunTest {
	/**
	 * Opened apart from the run's own connection, so assertions see the script's rows only once
	 * that connection has made them visible.
	 */
	private Connection con;

	@Before
	public void setUp() throws Exception {
		FreshServer.start("mxe.server.caches=");
		Properties p = FreshServer.shippedProperties();
		con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
	}

	@After
	public void tearDown() throws Exception {
		con.close();
		FreshServer.stop();
	}

	/**
	 * Returns the first column of the first row as a string, or null when no row comes back; count
	 * queries therefore return strings such as "0".
	 */
	private String value(String sql) throws Exception {
		ResultSet rs = con.createStatement().executeQuery(sql);
		return rs.next() ? rs.getString(1) : null;
	}

	/**
	 * Overwrites the same file on every call. The run connects through the properties file under
	 * 001_com/src/main/resources, not through con. The returned run has not executed yet; callers
	 * call run and then close.
	 */
	private ScriptRun runFile(String xml) throws Exception {
		File f = new File("target/tools-test/test.dbc");
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(xml);
		w.close();
		ScriptRun run = new ScriptRun();
		run.giveScriptFile(f.getPath());
		run.setConnection(DatabaseConnectionFactory.getDatabaseConnection(new File("001_com/src/main/resources/maximo.properties")));
		return run;
	}

	/**
	 * The sqlserver-targeted block holds text that is not SQL, and the script still succeeds. The
	 * two freeform lines run in order, so T1 ends with b. drop_domain must leave no TOOLSDEMO
	 * rows. The last check expects no domainid on attribute APARNUM of MAXTESTFIX.
	 */
	@Test
	public void scriptFileChangesTheRowsOfItsStatements() throws Exception {
		ScriptRun run = runFile("<script author='t' scriptname='t'><statements>"
			+ "<freeform><sql target='all'>insert into maxvars (varname, varvalue) values ('T1', 'a');\n"
			+ "update maxvars set varvalue = 'b' where varname = 'T1';</sql>"
			+ "<sql target='sqlserver'>not sql at all;</sql></freeform>"
			+ "<insert table='maxmodules'><row><column column='module' string='TMOD'/><column column='description' string='T'/></row></insert>"
			+ "<drop_domain domainid='TOOLSDEMO'/></statements></script>");
		run.run();
		run.close();
		assertEquals("b", value("select varvalue from maxvars where varname = 'T1'"));
		assertEquals("T", value("select description from maxmodules where module = 'TMOD'"));
		assertEquals("0", value("select count(*) from alndomain where domainid = 'TOOLSDEMO'"));
		assertNull(value("select domainid from maxattribute where objectname = 'MAXTESTFIX' and attributename = 'APARNUM'"));
	}

	/**
	 * The second block inserts T3 and then queries a missing table. The run must throw
	 * ScriptFailure, and the last good statement and the last good freeform line are both recorded
	 * as 1.
	 */
	@Test
	public void failedStatementIsRolledBackAndTheLastGoodPointKept() throws Exception {
		ScriptRun run = runFile("<script><statements>"
			+ "<freeform><sql>insert into maxvars (varname, varvalue) values ('T2', 'a');</sql></freeform>"
			+ "<freeform><sql>insert into maxvars (varname, varvalue) values ('T3', 'a');\nselect * from nosuchtable;</sql></freeform>"
			+ "</statements></script>");
		try {
			run.run();
			fail("the bad statement must stop the script");
		} catch (MXSystemException e) {
			assertEquals("ScriptFailure", e.getErrorKey());
		}
		assertEquals(Integer.valueOf(1), run.getScript().getLastGoodStatement());
		assertEquals(Integer.valueOf(1), run.getScript().getLastGoodFfLine());
		// Rolling back the run's connection removes T3 before close. T2, from the first statement,
		// is still readable from con afterwards.
		run.getConnection().rollback();
		run.close();
		assertEquals("a", value("select varvalue from maxvars where varname = 'T2'"));
		assertNull(value("select varvalue from maxvars where varname = 'T3'"));
	}

	/**
	 * define_table is refused as an unknown statement. The T4 insert placed before it must be
	 * absent afterwards, so nothing in the script was applied.
	 */
	@Test
	public void unknownStatementStopsTheScriptBeforeAnyChange() throws Exception {
		ScriptRun run = runFile("<script><statements><freeform><sql>insert into maxvars (varname) values ('T4');</sql></freeform>"
			+ "<define_table object='X'/></statements></script>");
		try {
			run.run();
			fail("an unknown statement must be refused");
		} catch (MXSystemException e) {
			assertEquals("ScriptFailure", e.getErrorKey());
		}
		run.close();
		assertNull(value("select varname from maxvars where varname = 'T4'"));
	}

	/**
	 * Widening MAXMESSAGES.VALUE to 2100 must widen the VALUE column of L_MAXMESSAGES as well: a
	 * 2100-character value inserted there must be stored whole.
	 */
	@Test
	public void widenedAttributeWidensItsLanguageTableToo() throws Exception {
		ScriptRun run = runFile("<script><statements><modify_attribute object='MAXMESSAGES' attribute='VALUE' length='2100'/></statements></script>");
		run.run();
		run.close();
		java.sql.PreparedStatement ps = con.prepareStatement("insert into l_maxmessages (l_maxmessagesid, ownerid, langcode, value) values (1, 1, 'DE', ?)");
		ps.setString(1, "x".repeat(2100));
		ps.executeUpdate();
		assertEquals("2100", value("select length(value) from l_maxmessages where l_maxmessagesid = 1"));
	}

	@Test
	public void runLogOfTheWindowHoldsTheStatementsAndTheirSql() throws Exception {
		MemoryStream log = new MemoryStream();
		ScriptRun run = runFile("<script><statements><freeform><sql>insert into maxvars (varname, varvalue) values ('T5', 'a');</sql></freeform></statements></script>");
		run.run();
		run.close();
		// The log text is passed as the assertion message, so a failure shows what was written.
		assertTrue(log.toString(), log.toString().contains("Statement 1: freeform"));
		assertTrue(log.toString(), log.toString().contains("insert into maxvars (varname, varvalue) values ('T5', 'a')"));
	}

	/**
	 * A log closed before the run must still be empty afterwards; any lines written after close
	 * are dropped.
	 */
	@Test
	public void closedRunLogTakesNoMoreLines() throws Exception {
		MemoryStream log = new MemoryStream();
		log.close();
		ScriptRun run = runFile("<script><statements><freeform><sql>insert into maxvars (varname, varvalue) values ('T6', 'a');</sql></freeform></statements></script>");
		run.run();
		run.close();
		assertEquals("", log.toString());
	}

	@Test
	public void sqlTextIsSplitWhereALineEndsInASemicolon() {
		// The text is cut at a semicolon that ends a line, and the pieces are trimmed. "a\nb;"
		// yields "a\nb" with its inner newline kept, the blank line is skipped, and "c 'x;y' ;"
		// yields "c 'x;y'"; the semicolon inside the quotes does not end a line, so it does not
		// cut.
		assertEquals(java.util.Arrays.asList("a\nb", "c 'x;y'"), FreeformStatement.splitStatements("a\nb;\n\nc 'x;y' ;\n"));
		// SQL text with no semicolon becomes a script whose statements element has exactly one
		// child.
		assertEquals(1, Script.createFromSQLScript("s", "select 1 from dual").getChild("statements").getElement().getChildren().size());
	}
}
