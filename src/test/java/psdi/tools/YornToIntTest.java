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
import java.util.HashMap;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import psdi.server.FreshServer;

/** YornToInt -k -d -l as its main runs it, on a database that passed the integrity check: the script rebuilds a table's Y/N column as 1/0. */
public class YornToIntTest {
	@After
	public void tearDown() {
		FreshServer.stop();
	}

	@Test
	public void writesTheRebuildOfATablesYornColumn() throws Exception {
		FreshServer.start();
		Properties p = FreshServer.shippedProperties();
		try (Connection con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
			 Statement s = con.createStatement()) {
			// a database whose integrity check passed (the tool refuses without it)
			s.execute("insert into maxvars (varname, varvalue) values ('INTEGRITYCHECK', 'PASS'), ('INTEGRITYDBKEY', 'MAXIMO')");
			s.execute("create table yornsample (yornsampleid bigint not null, active varchar(1), rowstamp varchar(40) default '1' not null)");
			s.execute("insert into yornsample (yornsampleid, active) values (1, 'Y'), (2, 'N')");
			s.execute("insert into maxobject (objectname, entityname, persistent) values ('YORNSAMPLE', 'YORNSAMPLE', 1)");
			s.execute("insert into maxattribute (objectname, attributename, attributeno, columnname, maxtype, length, persistent, required) values "
				+ "('YORNSAMPLE', 'YORNSAMPLEID', 1, 'YORNSAMPLEID', 'BIGINT', 19, 1, 1), ('YORNSAMPLE', 'ACTIVE', 2, 'ACTIVE', 'YORN', 1, 1, 1)");
		}
		File dir = Files.createTempDirectory("yorn").toFile();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("-k", "001_com/src/main/resources");
		params.put("-d", dir.getPath());
		params.put("-o", "yorn.log");
		params.put("-l", "");
		YornToInt tool = new YornToInt();
		tool.setup(params);
		tool.process();
		tool.endProcess();
		String sql = new String(Files.readAllBytes(new File(dir, "yorn.sql").toPath()), StandardCharsets.UTF_8);
		assertTrue(sql, sql.contains("Create Table wkYORNSAMPLE (" + System.lineSeparator() + "active INTEGER not null,"));
		assertTrue(sql, sql.contains("Select decode(ACTIVE,'Y',1,'N',0), YORNSAMPLEID, rowstamp From YORNSAMPLE"));
		assertTrue(sql, sql.contains("RENAME WKYORNSAMPLE TO YORNSAMPLE"));
		try (Connection con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
			 ResultSet rs = con.createStatement().executeQuery("select active from yornsample where yornsampleid = 1")) {
			rs.next();
			assertEquals("without -e nothing is run", "Y", rs.getString(1));
		}
	}
}
