/*
 * Runs the OmniClass table loader on tab-separated files and checks the classstructure and
 * classusewith rows it writes. Each test starts a fresh server whose bim.import.dir property is
 * the temporary folder where the test files are written. The first test runs the loader on its own
 * thread and joins it, then compares whole result sets flattened by the rows helper; the second
 * runs it inline and expects it to stop when no use-with entry is given.
 */
package psdi.app.bim.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import psdi.app.bim.parser.cobie.BIMClassification;
import psdi.app.bim.project.BIMOmniClssUseWithRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.FreshServer;
import psdi.server.MXServer;

public class ClassificationOmniClassLoaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private MXServer server;

	@Before
	public void setUp() throws Exception {
		server = FreshServer.start("bim.import.dir=" + tmp.getRoot().getPath());
	}

	@After
	public void tearDown() {
		FreshServer.stop();
	}

	/**
	 * Flattens a query result into one string: columns are joined by '|' and each row ends with
	 * ';'. A null column prints as "null" and an empty result gives an empty string.
	 */
	private String rows(String sql) throws Exception {
		Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
		StringBuilder b = new StringBuilder();
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) b.append(i == 1 ? "" : "|").append(rs.getString(i));
				b.append(';');
			}
		}
		return b.toString();
	}

	/** An OmniClass table file becomes a classification tree, used with assets and locations; the file is removed. */
	@Test
	public void tableFileFillsClassifications() throws Exception {
		// The file sits two folders deep under the import directory, so the later checks can show
		// that both the file and its folder are removed.
		File dir = tmp.newFolder("upload", "omni");
		File file = new File(dir, "table23.txt");
		// Each line holds a number, a tab and a description. The second line carries a third
		// field, which does not appear in the description checked below.
		Files.write(file.toPath(), ("23\tProducts\n23-13\tStructural and Exterior Enclosure Products\tEnclosure\n"
				+ "23-13 11\tStructural Products\n").getBytes(StandardCharsets.UTF_8));
		MboSetRemote useWith = server.getMboSet("BIMOMNICLSSUSEWITH", server.getSystemUserInfo());
		// Two use-with entries, ASSET and LOCATIONS; the ASSET entry is also the loader's first
		// argument.
		BIMOmniClssUseWithRemote asset = (BIMOmniClssUseWithRemote) useWith.add();
		asset.setValue("CLASSUSEWITH", "ASSET");
		BIMOmniClssUseWithRemote loc = (BIMOmniClssUseWithRemote) useWith.add();
		loc.setValue("CLASSUSEWITH", "LOCATIONS");
		ProgressLoggerBase<BIMClassification> log = new ProgressLoggerBase<BIMClassification>("bimimport");

		// With parent id "0" the root row 23 gets no parent, as the self join below shows.
		Thread run = new Thread(new ClassificationOmniClassLoader(asset, log, file.getPath(), "0", "BEDFORD", "EAGLENA",
				new BIMOmniClssUseWithRemote[] { asset, loc }));
		run.start();
		// join() waits for the loader to finish before the log and the tables are read.
		run.join();

		assertEquals(log.getLines().toString(), 0, log.getErrorCount());
		assertTrue(log.isComplete());
		assertEquals(3, log.getProcessedCount());
		// The parent number comes from a self join on the parent id cast to text, because parent
		// is compared as a string. The root shows "null", and each child shows the number one
		// level up.
		assertEquals("23|Products|null|EAGLENA|BEDFORD;23-13|Structural and Exterior Enclosure Products|23|EAGLENA|BEDFORD;"
				+ "23-13 11|Structural Products|23-13|EAGLENA|BEDFORD;",
				rows("select c.classificationid, c.description, p.classificationid, c.orgid, c.siteid from classstructure c"
						+ " left join classstructure p on cast(p.classstructureid as varchar) = c.parent order by c.classificationid"));
		// Only the root 23 is checked for use-with rows, and it has one for each entry passed in.
		assertEquals("ASSET|ASSET;LOCATIONS|LOCATIONS;", rows("select u.objectname, u.objectvalue from classusewith u join classstructure c"
				+ " on cast(c.classstructureid as varchar) = u.classstructureid where c.classificationid = '23' order by 1"));
		assertFalse(file.exists());
		assertFalse(dir.exists());
	}

	/** Under an existing classification, an import without use-with entries stops before adding a row. */
	@Test
	public void existingRootNeedsUseWith() throws Exception {
		Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
		try (Statement st = con.createStatement()) {
			// Existing row 500 carries number 23 and no org or site; the loader below gets "500"
			// as its parent and an empty use-with array.
			st.executeUpdate("insert into classstructure (classstructureid, classificationid, description) values (500, '23', 'Products')");
		}
		if (!con.getAutoCommit()) con.commit();
		File file = tmp.newFile("table23.txt");
		Files.write(file.toPath(), "23\tProducts\n23-13\tEnclosure Products\n".getBytes(StandardCharsets.UTF_8));
		MboSetRemote useWith = server.getMboSet("BIMOMNICLSSUSEWITH", server.getSystemUserInfo());
		ProgressLoggerBase<BIMClassification> log = new ProgressLoggerBase<BIMClassification>("bimimport");

		// Runs on the calling thread, so the checks start only after run() returns.
		new ClassificationOmniClassLoader(useWith.add(), log, file.getPath(), "500", null, null, new BIMOmniClssUseWithRemote[0]).run();

		assertEquals(1, log.getErrorCount());
		assertTrue(log.getLines().toString(), log.getLines().toString().contains("missing-use-with"));
		// Only the row inserted before the load remains, so nothing from the file was added.
		assertEquals("23;", rows("select classificationid from classstructure"));
	}
}
