/*
 * Checks TenantRemover.remove against the started server's database, which is seeded with plain
 * SQL inserts through a separate JDBC connection. A tenant is picked for removal when its
 * tenantreg status is a synonymdomain value whose maxvalue is DELETE. The first test checks that
 * the picked tenant's folder and rows disappear while another tenant stays. The second checks that
 * an interface table is dropped in the database named by the MXIFACETABLE end point. The server
 * starts with the tools schema and seed scripts added when the shipped script list lacks them.
 */
package psdi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** TenantRemover.remove on the server's database: a tenant whose status maps to DELETE loses its folder and rows. */
public class TenantRemoverTest {
	private Connection con;

	@Before
	public void setUp() throws Exception {
		Properties p = FreshServer.shippedProperties();
		// The properties are read before the server starts because the script list handed to the
		// server is built from them.
		FreshServer.start("mxe.server.caches=", "mxe.db.scripts=" + tools4Scripts(p));
		con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
	}

	@After
	public void tearDown() throws Exception {
		con.close();
		FreshServer.stop();
	}

	private int count(String sql) throws Exception {
		ResultSet rs = con.createStatement().executeQuery(sql);
		// The row is read without checking the result of next. Every caller passes a count(*)
		// query, which yields exactly one row.
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void removesTheTenantMarkedForDeletionOnly() throws Exception {
		// A real temporary folder holding one file serves as tenant 5's default directory, so the
		// test can see the folder removed together with its contents.
		File dir = Files.createTempDirectory("tenant5").toFile();
		new File(dir, "doc.txt").createNewFile();
		// Tenant 5 has status GONE, which synonymdomain maps to DELETE, and tenant 7 has status
		// ACTIVE. Each tenant has a person; tenant 5 also has a login, a status row and a
		// solution. Single quotes in the path are doubled so the folder name stays a valid SQL
		// literal.
		String[] seed = { "insert into synonymdomain (domainid, maxvalue, value) values ('TENANTSTATUS', 'DELETE', 'GONE')",
				"insert into synonymdomain (domainid, maxvalue, value) values ('TENANTSTATUS', 'ACTIVE', 'ACTIVE')",
				"insert into tenantreg (tenantid, tenantcode, status) values (5, 'T5', 'GONE')",
				"insert into tenantreg (tenantid, tenantcode, status) values (7, 'T7', 'ACTIVE')",
				"insert into tenantroinfo (tenantcode, defaultdir) values ('T5', '" + dir.getPath().replace("'", "''") + "')",
				"insert into tenantstatus (tenantcode, status) values ('T5', 'GONE')",
				"insert into maxusermt (loginid, tenantid) values ('u5', 5)",
				"insert into person (personid, tenantid) values ('P5', 5)", "insert into person (personid, tenantid) values ('P7', 7)",
				"insert into solution (solutionid, solution, tenantid) values (905, 'S5', 5)" };
		for (String s : seed) {
			con.createStatement().executeUpdate(s);
		}
		// The asserts that follow show tenant 7's registration and person surviving, while every
		// tenant 5 row checked is gone.
		new TenantRemover().remove(null, true);
		assertFalse(dir.exists());
		assertEquals(0, count("select count(*) from tenantreg where tenantid = 5"));
		assertEquals(1, count("select count(*) from tenantreg where tenantid = 7"));
		// tenantstatus and maxusermt are expected to be empty, because their only seeded rows
		// belonged to tenant 5.
		assertEquals(0, count("select count(*) from tenantstatus"));
		assertEquals(0, count("select count(*) from maxusermt"));
		assertEquals(0, count("select count(*) from solution where tenantid = 5"));
		assertEquals(0, count("select count(*) from person where personid = 'P5'"));
		assertTrue(count("select count(*) from person where personid = 'P7'") == 1);
	}

	@Test
	public void interfaceTablesAreDroppedThroughTheGivenEndPointOnly() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after its last connection
		// closes. Without it, the table created here would vanish before remove connects and
		// before the check reconnects.
		String url = "jdbc:h2:mem:iface;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url)) {
			c.createStatement().execute("create table ift5 (id integer)");
		}
		// Only the MXIFACETABLE end point has the iface database URL. The OTHER end point's URL
		// leads to a different database, where IFT5 does not exist.
		String[] seed = { "insert into synonymdomain (domainid, maxvalue, value) values ('TENANTSTATUS', 'DELETE', 'GONE')",
				"insert into tenantreg (tenantid, tenantcode, status) values (5, 'T5', 'GONE')",
				"insert into maxifacein (ifacename, ifacetbname) values ('IF5', 'IFT5')",
				"insert into maxendpointdtl (endpointname, property, value) values ('MXIFACETABLE', 'DRIVER', 'org.h2.Driver')",
				"insert into maxendpointdtl (endpointname, property, value) values ('MXIFACETABLE', 'URL', '" + url + "')",
				"insert into maxendpointdtl (endpointname, property, value) values ('OTHER', 'URL', 'jdbc:h2:mem:other')" };
		for (String s : seed) {
			con.createStatement().executeUpdate(s);
		}
		new TenantRemover().remove(null, true);
		try (Connection c = DriverManager.getConnection(url)) {
			// H2 stores unquoted names in upper case, so the information_schema lookup uses IFT5.
			ResultSet rs = c.createStatement().executeQuery("select count(*) from information_schema.tables where table_name = 'IFT5'");
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	/** The shipped scripts, with this area's tables and rows when the shipped list lacks them. */
	static String tools4Scripts(Properties p) {
		// For example, a shipped list a.sql without tools-schema becomes
		// a.sql,db/tools-schema.sql,db/tools-seed.sql. A list that already names tools-schema is
		// returned unchanged.
		String s = p.getProperty("mxe.db.scripts");
		return s.contains("tools-schema") ? s : s + ",db/tools-schema.sql,db/tools-seed.sql";
	}
}
