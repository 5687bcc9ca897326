/*
 * Tests that the ERD tool derives a logical relationship from metadata. setUp starts the server
 * once to build a fresh database with the tools tables, stops it again, and seeds the metadata
 * over JDBC: a parent object with a two-column key, and a child whose two columns are declared the
 * same as those key columns. The test runs the tool's argument parsing and fillTable. It then
 * expects one parent-to-child relationship with one key row per key column in key order, and a
 * worksheet for the child naming the parent and both target keys.
 */
package psdi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.server.FreshServer;

/** ERDWithLogicalRelationships -k<dir> -f<file> -o<dir> -d: fills LOGICALRELATIONSHIP from the same-as links of the key columns, then writes the worksheets. */
public class ERDWithLogicalRelationshipsTest {
	private Connection con;

	@Before
	public void setUp() throws Exception {
		Properties p = FreshServer.shippedProperties();
		// Starting the server runs the scripts in mxe.db.scripts on the fresh database; the tables
		// stay after the stop for the direct connection below.
		FreshServer.start("mxe.server.caches=", "mxe.db.scripts=" + tools4Scripts(p));
		FreshServer.stop();
		con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
		// PKEY is key column 1 and SITEID key column 2. ERDCHILD maps PARENTKEY to PKEY and SITEID
		// to SITEID, so the child holds the whole parent key.
		String[] seed = { "insert into maxobject (objectname, classname, entityname) values ('ERDPARENT', 'psdi.app.erd.ErdParentSet', 'ERDPARENT')",
				"insert into maxobject (objectname, classname, entityname) values ('ERDCHILD', 'psdi.app.erd.ErdChildSet', 'ERDCHILD')",
				"insert into maxattribute (objectname, attributename, primarykeycolseq) values ('ERDPARENT', 'PKEY', 1)",
				"insert into maxattribute (objectname, attributename, primarykeycolseq) values ('ERDPARENT', 'SITEID', 2)",
				"insert into maxattribute (objectname, attributename, sameasobject, sameasattribute) values ('ERDCHILD', 'PARENTKEY', 'ERDPARENT', 'PKEY')",
				"insert into maxattribute (objectname, attributename, sameasobject, sameasattribute) values ('ERDCHILD', 'SITEID', 'ERDPARENT', 'SITEID')" };
		for (String s : seed) {
			con.createStatement().executeUpdate(s);
		}
	}

	@After
	public void tearDown() throws Exception {
		con.close();
	}

	@Test
	public void findsTheChildThatHoldsTheWholeKeyAndWritesItsWorksheet() throws Exception {
		File out = Files.createTempDirectory("erd").toFile();
		// The tool reads its properties from the -k folder and the -f file name, so the shipped
		// properties are written there; -o names the same folder, where the ERDCHILD worksheet is
		// expected.
		try (java.io.FileOutputStream props = new java.io.FileOutputStream(new File(out, "erd.properties"))) {
			FreshServer.shippedProperties().store(props, null);
		}
		ERDWithLogicalRelationships erd = new ERDWithLogicalRelationships();
		erd.processArguements(new String[] { "-k" + out.getPath(), "-ferd.properties", "-o" + out.getPath(), "-d" });
		erd.fillTable();
		// Ordering by lrkeysid returns the key rows in the order they were inserted, which the
		// assertions expect as PKEY first, then SITEID.
		ResultSet rs = con.createStatement().executeQuery("select r.targetobj, r.status, r.relnum, k.parentkey, k.targetkey from logicalrelationship r"
				+ " join lrkeys k on k.logicalrelationshipid = r.logicalrelationshipid where r.objectname = 'ERDPARENT' order by k.lrkeysid");
		assertTrue(rs.next());
		assertEquals("ERDCHILD UNVERIFIED 1 to many PKEY PARENTKEY", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5));
		assertTrue(rs.next());
		assertEquals("SITEID SITEID", rs.getString(4) + " " + rs.getString(5));
		String sheet = new String(Files.readAllBytes(new File(out, "ERDCHILD/ERDCHILD_ER.dbc").toPath()), "UTF-8");
		assertTrue(sheet, sheet.contains("object=\"ERDPARENT\"") && sheet.contains("targetkeys=\"PARENTKEY, SITEID\""));
	}

	/** The shipped scripts, with this area's tables and rows when the shipped list lacks them. */
	static String tools4Scripts(Properties p) {
		// Same rule as in AddUserTest: the tools scripts are appended only when the shipped list
		// does not already name tools-schema.
		String s = p.getProperty("mxe.db.scripts");
		return s.contains("tools-schema") ? s : s + ",db/tools-schema.sql,db/tools-seed.sql";
	}
}
