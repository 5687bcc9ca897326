/*
 * Runs the CleanDatabase tool as a separate Java process against a server started in this JVM with
 * its registry on a free port. While the server is up, the run must exit with 1 and print the
 * running-server message. After the server stops, a second run must exit with 0, report success
 * and leave none of the TENANTREG, MAXTABLE and MAXMESSAGES tables. The properties file the tool
 * reads carries the same registry port as the started server.
 */
package psdi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import psdi.server.FreshServer;

/** CleanDatabase -y -k<propdir> run by its main in its own process: refused while the server runs (bound in the registry of its port), done when it is stopped. */
public class CleanDatabaseTest {
	@After
	public void tearDown() {
		FreshServer.stop();
	}

	/**
	 * Starts the tool with this JVM's java, class path and h2.baseDir, merging stderr into stdout.
	 * All output is read before waitFor, so a full pipe cannot stall the child. It returns the
	 * exit code, boxed as an Integer that the assertions compare with int literals, and the text.
	 */
	private static Object[] cleanDatabase(File propDir) throws Exception {
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		Process p = new ProcessBuilder(java, "-Dh2.baseDir=" + System.getProperty("h2.baseDir"), "-cp", System.getProperty("java.class.path"), "psdi.tools.CleanDatabase", "-y", "-k" + propDir)
			.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Object[] { p.waitFor(), out };
	}

	@Test
	public void refusedWhileTheServerRunsAndDropsTheTablesWhenItIsStopped() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		FreshServer.start("mxe.server.caches=", "mxe.registry.port=" + port);
		Properties p = FreshServer.shippedProperties();
		p.setProperty("mxe.registry.port", Integer.toString(port));
		File dir = Files.createTempDirectory("cleandb").toFile();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "maximo.properties"))) {
			p.store(out, null);
		}

		Object[] run = cleanDatabase(dir);
		assertEquals(run[1].toString(), 1, run[0]);
		assertTrue(run[1].toString(), run[1].toString().contains("MXServer is running.  It must be down to run CleanDatabase."));

		// After the server is stopped in this JVM, the second run goes ahead, and the connection
		// below checks the tables only once the tool has exited.
		FreshServer.stop();
		run = cleanDatabase(dir);
		assertEquals(run[1].toString(), 0, run[0]);
		assertTrue(run[1].toString(), run[1].toString().contains("Cleandatabase complete: Successful"));
		try (Connection con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
			 ResultSet rs = con.createStatement().executeQuery("select count(*) from information_schema.tables where table_name in ('TENANTREG', 'MAXTABLE', 'MAXMESSAGES')")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}
}
