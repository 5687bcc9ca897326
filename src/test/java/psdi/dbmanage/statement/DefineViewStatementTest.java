/*
 * Tests a define_view statement run through ScriptRun from a .dbc file. The script is written to
 * disk and run twice on a connection made from maximo.properties, and the results are read over a
 * separate JDBC connection. Afterwards the view ACTIVEUSER must return rows. Its MAXOBJECT row,
 * MAXATTRIBUTE key, two view columns and long description must also be in place.
 */
package psdi.dbmanage.statement;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.dbmanage.ScriptRun;
import psdi.dbmanage.connection.DatabaseConnectionFactory;
import psdi.server.FreshServer;

/** A .dbc script with define_view, as ScriptRunner runs it: the view, its object and attributes, its key and long description. */
public class DefineViewStatementTest {
	private Connection con;

	@Before
	public void setUp() throws Exception {
		Properties p = FreshServer.shippedProperties();
		String scripts = p.getProperty("mxe.db.scripts");
		// Adds only the tools schema when the shipped script list lacks it; no seed script is
		// added here.
		FreshServer.start("mxe.server.caches=", "mxe.db.scripts=" + (scripts.contains("tools-schema") ? scripts : scripts + ",db/tools-schema.sql"));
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
	public void definesTheViewWithItsKeyTwice() throws Exception {
		File f = new File("target/tools-test/defview.dbc");
		f.getParentFile().mkdirs();
		// The view selects userid and loginid of active users from MAXUSER, declares USERID as its
		// primary key and SIGNATURE as its service, and carries a long description.
		Files.write(f.toPath(), ("<script author='t' scriptname='defview'><statements>"
				+ "<define_view name='ACTIVEUSER' classname='psdi.app.signature.ActiveUserSet' description='Active users' service='SIGNATURE' type='system' primary_key='USERID'>"
				+ "<view_column view_column='USERID' table='MAXUSER' column='USERID'/><view_column view_column='LOGINID' table='MAXUSER' column='LOGINID'/>"
				+ "<view_select>select userid, loginid</view_select><view_from>from maxuser</view_from><view_where>status = 'ACTIVE'</view_where>"
				+ "<longdescription>Users that can sign in</longdescription></define_view></statements></script>").getBytes(StandardCharsets.UTF_8));
		for (int i = 0; i < 2; i++) { // defined again, the view replaces itself
			// Each pass makes a new ScriptRun with its own connection and closes it afterwards.
			ScriptRun run = new ScriptRun();
			run.giveScriptFile(f.getPath());
			run.setConnection(DatabaseConnectionFactory.getDatabaseConnection(new File("001_com/src/main/resources/maximo.properties")));
			run.run();
			run.close();
		}
		// The view's where clause keeps MAXADMIN, whose loginid the test expects in lowercase.
		assertEquals("maxadmin", value("select loginid from activeuser where userid = 'MAXADMIN'"));
		assertEquals("1 1 SIGNATURE", value("select isview || ' ' || persistent || ' ' || servicename from maxobject where objectname = 'ACTIVEUSER'"));
		assertEquals("USERID", value("select attributename from maxattribute where objectname = 'ACTIVEUSER' and primarykeycolseq = 1"));
		// Two view columns after two runs show that the second definition replaced the first
		// rather than adding to it.
		assertEquals("2", value("select count(*) from maxviewcolumn where viewname = 'ACTIVEUSER'"));
		// The long description is tied to the view's MAXOBJECT row through its maxobjectid.
		assertEquals("Users that can sign in", value("select ldtext from longdescription l join maxobject o on l.ldkey = o.maxobjectid where l.ldownertable = 'MAXOBJECT' and o.objectname = 'ACTIVEUSER'"));
	}
}
