/*
 * Runs the upgrade tool against the database of a freshly started server and reads the results
 * back with plain SQL. Each test can change rows through its own JDBC connection before the
 * upgrade runs. The upgrade helper fixes every parameter except the callout list, so the tests
 * differ only in which callouts run and in the rows prepared beforehand.
 */
package psdi.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.server.FreshServer;

/** The upgrade tool running the release 6 callouts on the server's database. */
public class UpgradeTest {
	private Connection con;

	@Before
	public void setUp() throws Exception {
		FreshServer.start();
		// The upgrade writes its logs into this folder, which is passed as -d below, so the folder
		// must exist before the first run.
		new File("target/upgrade-log").mkdirs();
		Properties p = FreshServer.shippedProperties();
		con = DriverManager.getConnection(p.getProperty("mxe.db.url"), p.getProperty("mxe.db.user"), p.getProperty("mxe.db.password"));
	}

	@After
	public void tearDown() throws Exception {
		// The connection is closed before the server stops, the reverse of the order in which
		// setUp opened them.
		con.close();
		FreshServer.stop();
	}

	private String value(String sql) throws Exception {
		ResultSet rs = con.createStatement().executeQuery(sql);
		// Returns the first column of the first row as text, or null when the query yields no row.
		// A count(*) query without grouping always yields one row, so its result comes back as a
		// digit string such as "0".
		return rs.next() ? rs.getString(1) : null;
	}

	private void upgrade(String callouts) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("-k", "001_com/src/main/resources");
		params.put("-d", "target/upgrade-log");
		params.put("-v", "V600");
		params.put("-c", callouts);
		params.put("-e", "");
		Upgrade upgrade = new Upgrade();
		upgrade.setup(params);
		// The calls go in this order: setup takes the parameters, process runs the listed
		// callouts, and endProcess is then called with false.
		upgrade.process();
		upgrade.endProcess(false);
	}

	@Test
	public void theV600CalloutsCleanTheIntegrationTablesAndSetUpTheEmailListener() throws Exception {
		upgrade("UpgradeIntIfaceControl,UpgradeIntMaxIntObject,UpgradeEmailListener");
		assertEquals("0", value("select count(*) from maxifacecontrol where ifacetype = 'MX5X'"));
		assertEquals("0", value("select count(*) from maxextsyscontrol where extsysname = 'EXT5X'"));
		assertEquals("1", value("select count(*) from maxifacecontrol where ifacecontrol = 'ORGCTRL'"));
		assertEquals("PO/POLINE", value("select hierarchypath from maxintobjdetail where intobjectname = 'MXPOUSER' and objectname = 'POLINE'"));
		assertEquals("1", value("select parentobjid from maxintobjdetail where intobjectname = 'MXPOUSER' and objectname = 'POLINE'"));
		assertEquals("MAXADMIN", value("select personid from inboundcomm where inboundcommid = 1"));
		assertEquals("9", value("select count(*) from applicationauth where app = 'EMAILSTNER' and groupname = 'MAXADMIN'"));
	}

	@Test
	public void aListenerWithoutPersonPromptGetsNoPerson() throws Exception {
		// With no prompt default and personid preset to OLD, the assert shows that the callout
		// overwrites the old value with null instead of leaving it in place.
		con.createStatement().executeUpdate("update upgprompts set defaultvalue = null where keyvalue = 'LSNRPERSONID'");
		con.createStatement().executeUpdate("update inboundcomm set personid = 'OLD'");
		upgrade("UpgradeEmailListener");
		assertNull(value("select personid from inboundcomm where inboundcommid = 1"));
	}

	@Test
	public void theMajorVersionIsTheReleaseBeforeTheBuildNumber() {
		// A lowercase v comes back uppercase and everything from the hyphen on is dropped. A value
		// without a hyphen is kept whole.
		assertEquals("V600", Upgrade.getMajorVersion("v600-740"));
		assertEquals("V7100", Upgrade.getMajorVersion("V7100"));
	}
}
