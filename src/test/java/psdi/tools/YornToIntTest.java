/*
 * Prepares a stopped server's database with a sample table whose ACTIVE column has the Y/N type,
 * then runs YornToInt through setup, process and endProcess with a parameter map. Both -k and -d
 * point at a temp folder holding a copy of the shipped properties, and the tool writes its log
 * there as yorn.log. With -l it only writes the rebuild SQL to yorn.sql, and with -e it carries
 * the rebuild out. The integrity check rows in maxvars decide whether it proceeds, and each helper
 * opens its own connection.
 */
package psdi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.server.FreshServer;

/**
 * YornToInt -k -d [-l] [-e] as its main runs it, beside a stopped server (its own registry port, so no other server on this
 * machine counts as running): on a database that passed the integrity check it rebuilds a table's Y/N column as 1/0.
 */
public class YornToIntTest {
	private File dir;
	private Properties p;

	@Before
	public void setUp() throws Exception {
		int port;
		// Port 0 makes the system pick a free port; closing the socket releases it for the server.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Starting builds the database, and stopping right away leaves it for the tool with no
		// server running on that port.
		FreshServer.start("mxe.registry.port=" + port);
		FreshServer.stop();
		p = FreshServer.shippedProperties();
		// The port also goes into the copied properties, so the tool checks the same registry port
		// the server used.
		p.setProperty("mxe.registry.port", Integer.toString(port));
		dir = Files.createTempDirectory("yorn").toFile();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "maximo.properties"))) {
			p.store(out, null);
		}
		// rowstamp has a default so the inserts can leave it out; the maxobject and maxattribute
		// rows register the table and give ACTIVE the YORN type.
		sql("create table yornsample (yornsampleid bigint not null, active varchar(1), rowstamp varchar(40) default '1' not null)",
			"insert into yornsample (yornsampleid, active) values (1, 'Y'), (2, 'N')",
			"insert into maxobject (objectname, entityname, persistent) values ('YORNSAMPLE', 'YORNSAMPLE', 1)",
			"insert into maxattribute (objectname, attributename, attributeno, columnname, maxtype, length, persistent, required) values "
				+ "('YORNSAMPLE', 'YORNSAMPLEID', 1, 'YORNSAMPLEID', 'BIGINT', 19, 1, 1), ('YORNSAMPLE', 'ACTIVE', 2, 'ACTIVE', 'YORN', 1, 1, 1)");
	}

	@After
	public void tearDown() {
		FreshServer.stop();
	}

	private void sql(String... statements) throws Exception {
		try (Connection con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
			 Statement s = con.createStatement()) {
			for (String statement : statements) {
				s.execute(statement);
			}
		}
	}

	private String value(String query) throws Exception {
		try (Connection con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
			 ResultSet rs = con.createStatement().executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private String run(String option) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("-k", dir.getPath());
		params.put("-d", dir.getPath());
		params.put("-o", "yorn.log");
		// The chosen option is passed with an empty value, as a bare flag.
		params.put(option, "");
		YornToInt tool = new YornToInt();
		tool.setup(params);
		tool.process();
		tool.endProcess();
		return new String(Files.readAllBytes(new File(dir, "yorn.log").toPath()), StandardCharsets.UTF_8);
	}

	private void integrityCheckPassed() throws Exception {
		// The refusal test leaves out exactly these rows.
		sql("insert into maxvars (varname, varvalue) values ('INTEGRITYCHECK', 'PASS'), ('INTEGRITYDBKEY', 'MAXIMO')");
	}

	@Test
	public void writesTheRebuildOfATablesYornColumn() throws Exception {
		integrityCheckPassed();
		run("-l");
		String sql = new String(Files.readAllBytes(new File(dir, "yorn.sql").toPath()), StandardCharsets.UTF_8);
		// The work table gets an integer ACTIVE column, decode fills it with Y as 1 and N as 0, so
		// row 1 becomes 1 and row 2 becomes 0, and the rename puts it under the original name.
		assertTrue(sql, sql.contains("Create Table wkYORNSAMPLE (" + System.lineSeparator() + "active INTEGER not null,"));
		assertTrue(sql, sql.contains("Select decode(ACTIVE,'Y',1,'N',0), YORNSAMPLEID, rowstamp From YORNSAMPLE"));
		assertTrue(sql, sql.contains("RENAME WKYORNSAMPLE TO YORNSAMPLE"));
		assertEquals("without -e nothing is run", "Y", value("select active from yornsample where yornsampleid = 1"));
	}

	@Test
	public void executedRebuildLeavesTheConvertedTableUnderItsOwnName() throws Exception {
		integrityCheckPassed();
		run("-e");
		assertEquals("1", value("select active from yornsample where yornsampleid = 1"));
		assertEquals("0", value("select active from yornsample where yornsampleid = 2"));
		assertEquals("0", value("select count(*) from information_schema.tables where table_name = 'WKYORNSAMPLE'"));
	}

	@Test
	public void databaseNeverIntegrityCheckedIsRefused() throws Exception {
		// Without the maxvars rows the tool logs the refusal and row 1 keeps Y.
		String log = run("-e");
		assertTrue(log, log.contains("Cannot proceed because the database has not passed the Integrity Checker."));
		assertEquals("Y", value("select active from yornsample where yornsampleid = 1"));
	}
}
