/*
 * Tests the AddUser tool end to end. setUp starts the server with its registry on a free port and
 * the tools schema added to the database scripts. It then writes a properties file into a
 * temporary folder, naming that port and the admin sign-in, for the tool to read. The test writes
 * a two-user XML file and runs setup, process and endProcess with console output captured. The new
 * user must exist as ACTIVE with its display name, and the existing admin user must be reported as
 * an error. A JDBC connection opened in setUp reads the result and is closed in tearDown.
 */
package psdi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.server.FreshServer;

/** AddUser -k<propdir> -d<logdir> -i<xml>: signs in to the started server through its RMI registry and adds the users of the file. */
public class AddUserTest {
	private File dir;
	private Connection con;

	@Before
	public void setUp() throws Exception {
		int port;
		// Binding port 0 lets the system choose a free port; the socket is closed at once so the
		// server's registry can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Properties p = FreshServer.shippedProperties();
		// FreshServer.start splits each override at its first '=', so "mxe.server.caches=" sets
		// that property to an empty string.
		FreshServer.start("mxe.server.caches=", "mxe.registry.port=" + port, "mxe.db.scripts=" + tools4Scripts(p));
		dir = Files.createTempDirectory("adduser").toFile();
		// The tool's file is built from the shipped properties, not from the running server's, so
		// the port override has to be set again here.
		p.setProperty("mxe.registry.port", Integer.toString(port));
		p.setProperty("mxe.adminuserloginid", "maxadmin");
		p.setProperty("mxe.adminPasswd", "maxadmin");
		try (FileOutputStream out = new FileOutputStream(new File(dir, "maximo.properties"))) {
			p.store(out, null);
		}
		con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
	}

	@After
	public void tearDown() throws Exception {
		con.close();
		FreshServer.stop();
	}

	@Test
	public void addsTheUsersOfTheFileAndReportsTheOneThatExists() throws Exception {
		File xml = new File(dir, "AddUser.xml");
		Files.write(xml.toPath(), ("<users><USER username=\"jdoe\" password=\"s3cret\" displayname=\"Jane Doe\"/>"
				+ "<USER username=\"maxadmin\" password=\"x\"/></users>").getBytes(StandardCharsets.UTF_8));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("-k", dir.getPath());
		params.put("-d", dir.getPath());
		params.put("-i", xml.getPath());
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// The finally restores System.out even when the tool throws, so later tests still print to
		// the console.
		System.setOut(new PrintStream(shown, true));
		try {
			AddUser tool = new AddUser();
			tool.setup(params);
			tool.process();
			tool.endProcess(false);
		} finally {
			System.setOut(stdout);
		}
		ResultSet rs = con.createStatement().executeQuery("select u.loginid, u.status, p.displayname from maxuser u join person p on p.personid = u.personid where u.userid = 'JDOE'");
		assertTrue(rs.next());
		assertEquals("jdoe", rs.getString(1));
		assertEquals("ACTIVE", rs.getString(2));
		assertEquals("Jane Doe", rs.getString(3));
		String out = shown.toString();
		assertTrue(out, out.contains("User Name = jdoe"));
		assertTrue(out, out.contains("Error : signature#userexists"));
	}

	/** The shipped scripts, with this area's tables and rows when the shipped list lacks them. */
	static String tools4Scripts(Properties p) {
		// For example, a shipped list "db/a.sql" becomes
		// "db/a.sql,db/tools-schema.sql,db/tools-seed.sql". A list that already names tools-schema
		// is returned unchanged, so the scripts are not added twice.
		String s = p.getProperty("mxe.db.scripts");
		return s.contains("tools-schema") ? s : s + ",db/tools-schema.sql,db/tools-seed.sql";
	}
}
