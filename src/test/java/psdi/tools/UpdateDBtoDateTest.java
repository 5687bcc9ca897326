/*
 * Runs upgrade scripts by name through UpdateDBtoDate on a fresh database with the server's caches
 * setting empty, then reads the results back on the test's own connection. Each run sets the input
 * folder, script name and log file on a new runner, in that order, before runScript. Shipped
 * scripts are found under the main build's class path root by overriding getRootDirectory, and the
 * others use the runner's own root. Auto-commit is off, so value() sees the runs' changes through
 * the same connection.
 */
package psdi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.server.FreshServer;

/** The upgrade script runner on the scripts under en/script of the class path root. */
public class UpdateDBtoDateTest {
	private Connection con;

	@Before
	public void setUp() throws Exception {
		FreshServer.start("mxe.server.caches=");
		Properties p = FreshServer.shippedProperties();
		con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
		con.setAutoCommit(false);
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

	private void run(String name) throws Exception {
		run(new UpdateDBtoDate(), name);
	}

	/** maxupg_x and X_0 ship with the main resources: the class-path root of the build, not of the tests. */
	private void runShipped(String name) throws Exception {
		// The anonymous subclass changes only the root directory; the rest runs exactly as in
		// run(String).
		run(new UpdateDBtoDate() {
			public String getRootDirectory() throws Exception {
				// The code source of UpdateDBtoDate is the folder or jar holding the main classes,
				// turned into a file path.
				return new File(UpdateDBtoDate.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
			}
		}, name);
	}

	private void run(UpdateDBtoDate u, String name) throws Exception {
		u.setInputDir("script");
		u.setFileName(name);
		u.setupLogfile("UpdateDBtoDateTest.log");
		u.runScript(con);
	}

	@Test
	public void runsXFilesMessageAndScreenFilesAndRecordsTheLastXFile() throws Exception {
		runShipped("maxupg_x");
		runShipped("X_0");
		run("xa0001");
		run("xa0002");
		run("toolsmsg");
		run("toolsscreen");
		// X_MAXUPG holds the last x file run, xa0002, not the earlier xa0001.
		assertEquals("xa0002", value("select varvalue from maxvars where varname = 'X_MAXUPG'"));
		assertEquals("From xa0001", value("select description from maxmodules where module = 'XONE'"));
		assertEquals("done", value("select varvalue from maxvars where varname = 'XTWO'"));
		assertEquals("Hello from the message file.", value("select value from maxmessages where msggroup = 'tools' and msgkey = 'hello'"));
		assertEquals("3", value("select options from maxmessages where msggroup = 'tools' and msgkey = 'hello'"));
		assertEquals("1", value("select count(*) from maxpresentation where app = 'MYASSET'"));
	}

	@Test
	public void missingScriptIsReportedAndChangesNothing() throws Exception {
		try {
			run("xa0099");
			fail("a missing script must be reported");
		} catch (Exception e) {
			assertEquals("Script class or text file for xa0099 does not exist.  Please contact system administrator.", e.getMessage());
		}
		// The failed run leaves X_MAXUPG unset, so the query finds no row and value() returns
		// null.
		assertNull(value("select varvalue from maxvars where varname = 'X_MAXUPG'"));
	}

	@Test
	public void aFailedReadOfTheLastXFileIsReported() throws Exception {
		Properties p = FreshServer.shippedProperties();
		Connection closed = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
		closed.close();
		try {
			// The connection is already closed, so the read must throw an SQLException and not
			// return a result that would count as no x file having run.
			new UpdateDBtoDate().getX_MAXUPG(closed);
			fail("a failed read must not pass for a first run");
		} catch (SQLException e) {
			// reported to the caller
		}
	}
}
