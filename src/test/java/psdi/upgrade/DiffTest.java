package psdi.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.configure.Validate;
import psdi.server.FreshServer;

/**
 * The metadata document readers, run by their main in the folders of an install (the tools find
 * their files from where their classes are): the shipped V600 MetaDoc.xml is read.
 */
public class DiffTest {
	private File install = new File("target/install-test").getAbsoluteFile();

	@Before
	public void setUp() throws Exception {
		FreshServer.start();
		new File("target/upgrade-log").mkdirs();
		File bo = new File(install, "applications/maximo/businessobjects/classes/psdi/configure");
		File meta = new File(install, "tools/maximo/classes/psdi/upgrade/V600/en");
		bo.mkdirs();
		meta.mkdirs();
		try (InputStream in = Validate.class.getResourceAsStream("Validate.class")) {
			Files.copy(in, new File(bo, "Validate.class").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		try (InputStream in = Diff.class.getResourceAsStream("/psdi/upgrade/V600/en/MetaDoc.xml")) {
			Files.copy(in, new File(meta, "MetaDoc.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@After
	public void tearDown() {
		FreshServer.stop();
	}

	private String run(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				install + "/applications/maximo/businessobjects/classes" + File.pathSeparator + install + "/tools/maximo/classes"
						+ File.pathSeparator + System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = p.getInputStream()) {
			in.transferTo(out);
		}
		p.waitFor();
		return out.toString("UTF-8");
	}

	@Test
	public void diffReportsTheDifferencesOfTheMetadataDocument() throws Exception {
		String out = run("psdi.upgrade.Diff", "-sV600", "-nMetaDoc.xml");
		assertTrue(out, out.contains("The following tables do not exist in updated database:"));
		assertTrue(out, out.contains("MAXIFACEPROC"));
		assertTrue(out, out.contains("Table: INBOUNDCOMM\t\tAttribute: PERSONID\t\t\tOLD LENGTH:30    \tNEW LENGTH: 62"));
		assertTrue(out, out.contains("The following MAXMENU  do not exist in etalon database:"));
		assertTrue(out, out.contains("MODULE|SETUP|10046|0"));
	}

	@Test
	public void theNewOnlyRowsOfTheDocumentBecomeInsertsForTheMissingRolesOnly() throws Exception {
		Properties p = FreshServer.shippedProperties();
		String out = run("psdi.upgrade.Upgrade", "-k" + new File("001_com/src/main/resources").getAbsolutePath(),
				"-d" + new File("target/upgrade-log").getAbsolutePath(), "-vV600", "-cUpgradeEmailListenerCommTmp", "-e");
		assertTrue(out, out.contains("Upgrade completed without errors"));
		try (Connection con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"))) {
			ResultSet rs = con.createStatement().executeQuery("select maxrole, description from maxrole order by maxrole");
			assertTrue(rs.next());
			assertEquals("LSNRADMIN", rs.getString(1));
			assertEquals("E-mail listener administrator", rs.getString(2));
			assertTrue(rs.next());
			assertEquals("LSNRSENDTO", rs.getString(1));
			assertTrue(!rs.next());
		}
	}
}
