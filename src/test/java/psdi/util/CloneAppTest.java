/*
 * Runs the CloneApp command line on a started server and checks both its file output and its
 * database rows. The test builds a small folder tree for the source application, calls main with
 * the old name, the new name, the module and the tree root, then reads maxapps, sigoption and
 * maxmenu through its own JDBC connection.
 */
package psdi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.server.FreshServer;

/** CloneApp -oasset -nmyasset: the application folders and its maxapps, sigoption and maxmenu rows. */
public class CloneAppTest {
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

	private String value(String sql) throws Exception {
		ResultSet rs = con.createStatement().executeQuery(sql);
		return rs.next() ? rs.getString(1) : null;
	}

	@Test
	public void clonesTheFoldersAndTheRowsOfTheApplication() throws Exception {
		File root = new File("target/tools-test/jsp");
		new File(root, "app/asset").mkdirs();
		new File(root, "help/asset").mkdirs();
		// The help file lets the test check that the clone copies and renames it: asset.htm under
		// help/asset is expected as myasset.htm under help/myasset.
		FileWriter w = new FileWriter(new File(root, "help/asset/asset.htm"));
		w.write("help");
		w.close();
		// Each flag letter is followed directly by its value, with no space between them. For
		// example, -oasset gives the old name and -r plus the path gives the folder root.
		CloneApp.main(new String[] { "-f001_com/src/main/resources/maximo.properties", "-oasset", "-nmyasset", "-mASSETS",
			"-r" + root.getPath() });
		assertTrue(new File(root, "help/myasset/myasset.htm").exists());
		assertTrue(new File(root, "app/myasset").isDirectory());
		// The expected rows are a maxapps entry described as Assets, three sigoption rows
		// including the MYASSET access option, and two maxmenu rows for the new module app.
		assertEquals("Assets", value("select description from maxapps where app = 'MYASSET'"));
		assertEquals("3", value("select count(*) from sigoption where app = 'MYASSET'"));
		assertEquals("Access to Assets", value("select description from sigoption where app = 'MYASSET' and optionname = 'MYASSET'"));
		assertEquals("2", value("select count(*) from maxmenu where moduleapp = 'MYASSET'"));
	}
}
