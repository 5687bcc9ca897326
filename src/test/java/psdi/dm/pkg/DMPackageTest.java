/*
 * Starts a fresh server and checks deployment packages (DMPACKAGE) in two ways. The first test
 * adds a record, reads its defaults, and expects canDelete to throw CantDelPkg for each
 * in-progress status. The second extracts a package from the OSLCPROVIDER definition and registers
 * a directory target and an H2 database target through dmpkgdisttarget and dmpkgdist rows. It then
 * distributes the package and compares the zip's manifest and the target's rows with the package's
 * own DMPKGSTAGING records. The server is stopped only once, after both tests have run.
 */
package psdi.dm.pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.AfterClass;
import org.junit.Test;

import psdi.dm.DMPackageDef;
import psdi.dm.util.DMManifest;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXException;

/** A new deployment package takes its defaults on add; one being created or deployed cannot be deleted; a package is
 * distributed as a zip with its manifest to a file target and into a database target's staging tables. */
public class DMPackageTest {
	/**
	 * Runs once after all tests of the class, not after each one.
	 */
	@AfterClass
	public static void stop() {
		FreshServer.stop();
	}

	@Test
	public void addSetsDefaultsAndDeployingPackageCannotBeDeleted() throws Exception {
		MXServer server = FreshServer.start();
		MboSetRemote set = server.getMboSet("DMPACKAGE", server.getSystemUserInfo());
		MboRemote pkg = set.add();
		assertEquals("CREATE_NEW", pkg.getString("status"));
		assertEquals("CREATE_NEW", pkg.getString("progressstatus"));
		assertEquals("INBOUND", pkg.getString("direction"));
		// Only the length of the generated contentid is checked, not its characters.
		assertEquals(36, pkg.getString("contentid").length());
		((DMPackage) pkg).canDelete();

		// The same record is reused, so each pass overwrites the status the previous pass set.
		for (String status : new String[] { "CREATE_INPROGRESS", "DEPLOY_INPROGRESS" }) {
			pkg.setValue("status", status, 11L);
			try {
				((DMPackage) pkg).canDelete();
				fail("package " + status + " deleted");
			} catch (MXException e) {
				// Only the error key is compared, so a change in the message text does not break
				// this check.
				assertEquals("CantDelPkg", e.getErrorKey());
			}
		}
	}

	@Test
	public void packageGoesToAFileTargetAndADatabaseTarget() throws Exception {
		File dir = new File("target/dm-test");
		// listFiles gives null when the directory does not exist yet, so the expression falls back
		// to an empty array; otherwise output from an earlier run is removed first.
		for (File f : new File(dir, "out").listFiles() == null ? new File[0] : new File(dir, "out").listFiles())
			f.delete();
		// The "./" prefix makes H2 place the database file relative to the working directory, next
		// to the file target's output.
		String targetDb = "jdbc:h2:./" + dir + "/targetdb";
		try (Connection t = DriverManager.getConnection(targetDb, "sa", "sa"); Statement s = t.createStatement()) {
			// Emptying the target database means the count query at the end sees only rows written
			// by this run.
			s.execute("drop all objects");
			// These are the two tables the database target is expected to fill: one package row
			// and its staged records.
			s.execute("create table dmpackage (dmpackageid bigint primary key, package varchar(100), pkgdefname varchar(40), source varchar(40), status varchar(30), "
					+ "progressstatus varchar(30), statusdate timestamp, createby varchar(30), createdate timestamp, contentid varchar(50))");
			s.execute("create table dmpkgstaging (dmpkgstagingid bigint primary key, package varchar(100), type varchar(20), cfgdataorder integer, content blob, "
					+ "cmpsrc blob, cfgobject varchar(40), recordcount integer)");
		}
		// mxe.dm.root is pointed at a directory under the same test folder.
		MXServer server = FreshServer.start("mxe.dm.root=" + new File(dir, "root").getPath());
		MboSetRemote defs = server.getMboSet("DMPACKAGEDEF", server.getSystemUserInfo());
		defs.setWhere("pkgdefname = 'OSLCPROVIDER'");
		MboRemote def = defs.moveFirst();
		// The package is added through the definition's DMPACKAGE relationship, so it belongs to
		// OSLCPROVIDER.
		MboRemote pkg = def.getMboSet("DMPACKAGE").add();
		((DMPackageDef) def).extractPkgData(pkg); // the seeded end points (DMMAXENDPOINT) and relationships are staged
		// The generated package name is read here because it keys the distribution rows and names
		// the zip file.
		String name = pkg.getString("package");
		try (Statement s = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey()).createStatement()) {
			// The targets and distributions are written with plain SQL on the system connection.
			// The FILE target's url is a directory, and the DATABASE target's url is the H2 JDBC
			// URL with its user and password.
			s.execute("insert into dmpkgdisttarget (targetname, type, url) values ('FILEOUT', 'FILE', '" + new File(dir, "out").getPath() + "')");
			s.execute("insert into dmpkgdisttarget (targetname, type, url, dbuser, dbpassword) values ('DBOUT', 'DATABASE', '" + targetDb + "', 'sa', 'sa')");
			s.execute("insert into dmpkgdist (dmpkgdistid, package, targetname) values (1, '" + name + "', 'FILEOUT')");
			s.execute("insert into dmpkgdist (dmpkgdistid, package, targetname) values (2, '" + name + "', 'DBOUT')");
		}
		// The definition set is reset and the package fetched again, so its DMPKGDIST set is read
		// after the direct inserts.
		defs.reset();
		pkg = defs.moveFirst().getMboSet("DMPACKAGE").moveFirst();
		// Both distribution rows are selected, and the result is expected to report one
		// "distributed to" entry per target.
		pkg.getMboSet("DMPKGDIST").selectAll();
		String result = ((DMPackage) pkg).distributePackage();
		assertTrue(result, result.contains("distributed to FILEOUT") && result.contains("distributed to DBOUT"));

		List<String> staged = new ArrayList<String>();
		MboSetRemote staging = pkg.getMboSet("DMPKGSTAGING");
		// getMbo returns null past the last record, which ends the loop.
		for (int i = 0; staging.getMbo(i) != null; i++)
			staged.add(staging.getMbo(i).getString("cfgobject"));
		try (ZipFile zip = new ZipFile(new File(new File(dir, "out"), name + ".zip"))) {
			byte[] manifest = zip.getInputStream(zip.getEntry("manifest.xml")).readAllBytes();
			// The manifest lists the cfgobject values in the same order as the staging set.
			assertEquals(staged, DMManifest.getDMObjectList(manifest));
			// The zip holds one entry per staged record plus manifest.xml; for example, 5 staged
			// records give 6 entries.
			assertEquals(staged.size() + 1, zip.size());
		}
		try (Connection t = DriverManager.getConnection(targetDb, "sa", "sa"); Statement s = t.createStatement();
				ResultSet rs = s.executeQuery("select p.status, count(*) from dmpackage p, dmpkgstaging g where g.package = p.package group by p.status")) {
			assertTrue(rs.next());
			// Status and count are joined into one string, so with 5 staged records the expected
			// value is "CREATED 5".
			assertEquals("CREATED " + staged.size(), rs.getString(1) + " " + rs.getInt(2));
		}
	}
}
