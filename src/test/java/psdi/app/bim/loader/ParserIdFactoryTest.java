/*
 * Checks how the parser id factory hands out ids from stored counters and writes them back. Setup
 * gives project 1 the location prefix AB with counter 5, and gives the site configuration a
 * product counter of 7. The test opens a factory, draws ids for several item types, closes it and
 * reads the stored counters, then opens a second factory to see the numbering carry on.
 */
package psdi.app.bim.loader;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.server.FreshServer;
import psdi.server.MXServer;

public class ParserIdFactoryTest {
	private MXServer server;

	@Before
	public void setUp() throws Exception {
		server = FreshServer.start();
		try (Statement st = connection().createStatement()) {
			st.executeUpdate("insert into bimproject (bimprojectid, projectname, siteid, orgid, locationprefix, prefixseq) values (1, 'Clinic', 'BEDFORD', 'EAGLENA', 'AB', 5)");
			st.executeUpdate("insert into bimconfiguration (bimconfigurationid, siteid, orgid, productseq) values (1, 'BEDFORD', 'EAGLENA', 7)");
		}
		commit();
	}

	@After
	public void tearDown() {
		FreshServer.stop();
	}

	private Connection connection() throws Exception {
		return server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
	}

	/**
	 * JDBC refuses commit() in auto-commit mode, so it is called only when auto-commit is off.
	 */
	private void commit() throws Exception {
		if (!connection().getAutoCommit())
			connection().commit();
	}

	/**
	 * Reads the first column of the first row; every query passed here returns one row.
	 */
	private long one(String sql) throws Exception {
		try (Statement st = connection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/** IDs of a COBie load come from the project and configuration counters, which close() stores for the next load. */
	@Test
	public void idsContinueAcrossLoads() throws Exception {
		ParserIdFactory ids = new ParserIdFactory(1, server.getSystemUserInfo(), new ModelLoaderOptions(3));
		// open() comes before any id is drawn; the counters are stored only by close(), as checked
		// below.
		ids.open();
		// project prefix padded to the shortest of ASSETNUM/LOCATION/SYSTEMID (12)
		assertEquals("AB0000000005", ids.getUniqueId("COMPONENT"));
		assertEquals("AB0000000006", ids.getUniqueId("SPACE"));
		// job plan level 3: the site counter
		assertEquals("BIM000000007", ids.getUniqueId("VALUE_LIST"));
		// ATTRIBUTE gets an empty string and draws from no counter.
		assertEquals("", ids.getUniqueId("ATTRIBUTE"));
		ids.close();

		// Two project ids (5 and 6) were drawn, so the stored project counter is 7; drawing the
		// single site id 7 leaves 8.
		assertEquals(7, one("select prefixseq from bimproject where bimprojectid = 1"));
		assertEquals(8, one("select productseq from bimconfiguration where siteid = 'BEDFORD'"));
		// org and global configuration rows were added by the first load
		assertEquals(3, one("select count(*) from bimconfiguration"));

		// A new factory reads the stored 7, so the numbering continues instead of starting again
		// at 5.
		ParserIdFactory next = new ParserIdFactory(1, server.getSystemUserInfo(), new ModelLoaderOptions(3));
		next.open();
		assertEquals("AB0000000007", next.getUniqueId("COMPONENT"));
		next.close();
	}
}
