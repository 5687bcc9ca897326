/*
 * Tests the reference application generator run through its main. The shipped applications folder
 * is copied into a temporary top folder, the presentation and script output folders are added, and
 * the tool runs with the shipped properties and that top folder. The presentation must hold a date
 * textbox, a required ALN textbox and a YORN checkbox, with no LONGALN control. The script must
 * carry the INTEGER(2) title and the YORN7 attribute. A second run with -l must load the same
 * presentation text into MAXPRESENTATION for app REFAUTO.
 */
package psdi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;

import psdi.server.FreshServer;

/** GenerateReferenceApplication as its main runs it: one construct and one attribute per control property value, the attribute types from the MAXTYPE domain. */
public class GenerateReferenceApplicationTest {
	@After
	public void tearDown() {
		FreshServer.stop();
	}

	@Test
	public void generatesThePresentationAndScriptOfTheReferenceApplication() throws Exception {
		FreshServer.start("mxe.server.caches=");
		Path top = Files.createTempDirectory("refapp");
		// The parent of the applications resource folder is the class-path root, so relativize
		// yields paths that begin with applications, which are rebuilt under top.
		Path shipped = Paths.get(getClass().getResource("/applications").toURI()).getParent();
		try (Stream<Path> files = Files.walk(shipped.resolve("applications"))) {
			// A Stream cannot be used in a for-each, so its iterator is adapted to an Iterable.
			// walk lists a folder before its contents, so each directory exists before files are
			// copied into it.
			for (Path f : (Iterable<Path>) files::iterator) {
				Path to = top.resolve(shipped.relativize(f).toString());
				if (Files.isDirectory(f)) Files.createDirectories(to); else Files.copy(f, to);
			}
		}
		// The output files below are read from these folders, which are created whether or not the
		// copied tree already has them.
		Files.createDirectories(top.resolve("applications/maximo/referenceapp/resources/presentations"));
		Files.createDirectories(top.resolve("tools/maximo/en/script"));
		// The -p path is relative, so it resolves against the directory the tests run from.
		GenerateReferenceApplication.main(new String[] {"-p001_com/src/main/resources/maximo.properties", "-t" + top});
		String pres = new String(Files.readAllBytes(top.resolve("applications/maximo/referenceapp/resources/presentations/refauto.xml")), "UTF-8");
		String dbc = new String(Files.readAllBytes(top.resolve("tools/maximo/en/script/installrefautoapp.dbc")), "UTF-8");
		assertTrue(pres, pres.contains("<textbox dataattribute=\"DATE1\""));
		assertTrue(pres, pres.contains("<textbox inputmode=\"required\" dataattribute=\"ALN6\""));
		assertTrue(pres, pres.contains("<checkbox dataattribute=\"YORN7\""));
		assertFalse(pres, pres.contains("LONGALN"));
		assertTrue(dbc, dbc.contains("title=\"INTEGER(2)\""));
		assertTrue(dbc, dbc.contains("attribute=\"YORN7\""));
		assertFalse(pres, pres.contains("'SECTION'"));

		// -l loads the generated presentation into MAXPRESENTATION (the Oracle branch of the tool's database type check)
		GenerateReferenceApplication.main(new String[] {"-p001_com/src/main/resources/maximo.properties", "-t" + top, "-lauto"});
		Properties p = FreshServer.shippedProperties();
		try (Connection con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
			 ResultSet rs = con.createStatement().executeQuery("select presentation from maxpresentation where app = 'REFAUTO'")) {
			assertTrue(rs.next());
			// The stored presentation must match the file from the first run character for
			// character.
			assertEquals(pres, rs.getString(1));
		}
	}
}
