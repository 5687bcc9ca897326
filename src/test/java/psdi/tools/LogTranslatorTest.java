/*
 * Runs the log translation tool as a separate JVM against a scratch install tree and checks one
 * translated line. The test first puts a German message text into the maxmessages table of a fresh
 * server database. It then writes the tool's properties file and an English XLIFF unit with the
 * same message id. Finally it starts the tool in the tools directory and compares its output log
 * with the English text, which keeps the values from the original line.
 */
package psdi.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import psdi.server.FreshServer;

/** LogTranslator by its main, without encodings: a log line in the database's language comes back in English from the XLIFF source text. */
public class LogTranslatorTest {

	@After
	public void tearDown() {
		// Runs after every test, so the server started inside the test method is stopped even when
		// an assertion fails first.
		FreshServer.stop();
	}

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void translatesLogLinesBackToEnglish() throws Exception {
		FreshServer.start();
		Properties p = FreshServer.toolProperties();
		try (Connection con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
			 Statement st = con.createStatement()) {
			// The {0} and {1} placeholders are what let ASSET and 5 in the German log line carry
			// over into the English source text.
			st.executeUpdate("insert into maxmessages (msgid, msggroup, msgkey, value) values ('BMXAA9999E', 'tooltest', 'rows', 'Die Tabelle {0} hat {1} Zeilen.')");
		}
		File root = new File("target/tool-lt").getAbsoluteFile();
		File tools = new File(root, "tools/maximo");
		new File(root, "applications/maximo/properties").mkdirs();
		// The properties go two directories above the tool's working directory, into
		// applications/maximo/properties under root.
		try (FileOutputStream out = new FileOutputStream(new File(root, "applications/maximo/properties/maximo.properties"))) {
			p.store(out, null);
		}
		write(new File(tools, "xliff/en/MAXMESSAGES.xliff"), "<xliff version=\"1.2\"><file original=\"MAXMESSAGES\" source-language=\"en\"><body>"
			+ "<trans-unit id=\"BMXAA9999E\" resname=\"VALUE\"><source>Table {0} has {1} rows.</source></trans-unit></body></file></xliff>");
		write(new File(tools, "logs_de/server.log"), "14:00:00 ERROR BMXAA9999E - Die Tabelle ASSET hat 5 Zeilen.\n");

		// The child runs on this JVM's java binary with the test class path, in the tools folder,
		// so -ilogs_de and -ologs_en are folders relative to it; inheritIO shows its output in the
		// test console.
		Process proc = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
			"psdi.tools.LogTranslator", "-ilogs_de", "-ologs_en").directory(tools).inheritIO().start();
		// A non-zero exit code fails the test before the output file is read.
		assertEquals(0, proc.waitFor());
		// trim lets the comparison ignore any trailing line ending the tool writes.
		assertEquals("14:00:00 ERROR BMXAA9999E - Table ASSET has 5 rows.",
			new String(Files.readAllBytes(new File(tools, "logs_en/server.log").toPath()), StandardCharsets.UTF_8).trim());
	}
}
