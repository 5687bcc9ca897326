/*
 * Seeds a fresh server database with a facility hierarchy, its assets and one commission record,
 * runs a BuildingCommissioner on its own thread, and checks which statuses change. Locations reach
 * their ancestors through locancestor rows. SP9 and its asset A9 sit under FAC9, outside the
 * commissioned facility FAC1, so they must stay NOT READY. The logger collects the error and
 * processed counts, which are read only after the thread has ended.
 */
package psdi.app.bim.loader;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.app.bim.project.BIMCommissionRemote;
import psdi.server.FreshServer;
import psdi.server.MXServer;

public class BuildingCommissionerTest {
	private MXServer server;

	@Before
	public void setUp() throws Exception {
		// A fresh server for each test, stopped afterwards, keeps the inserted rows from reaching
		// other tests.
		server = FreshServer.start();
	}

	@After
	public void tearDown() {
		FreshServer.stop();
	}

	private Connection con() throws Exception {
		return server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
	}

	/**
	 * Joins the first two columns of each result row as "a=b;", so a whole table compares as one
	 * string.
	 */
	private String rows(String sql) throws Exception {
		StringBuilder b = new StringBuilder();
		try (Statement st = con().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) b.append(rs.getString(1)).append('=').append(rs.getString(2)).append(';');
		}
		return b.toString();
	}

	/** Commissioning a facility puts its locations and assets, and only those, from NOT READY into OPERATING. */
	@Test
	public void facilityGoesOperating() throws Exception {
		try (Statement st = con().createStatement()) {
			String loc = "insert into locations (locationsid, location, siteid, orgid, bimusage, status) values ";
			// Four locations: the facility, a floor, and two spaces, all NOT READY.
			st.executeUpdate(loc + "(1, 'FAC1', 'BEDFORD', 'EAGLENA', 'FACILITY', 'NOT READY'), (2, 'FL1', 'BEDFORD', 'EAGLENA', 'FLOOR', 'NOT READY'),"
					+ " (3, 'SP1', 'BEDFORD', 'EAGLENA', 'SPACE', 'NOT READY'), (4, 'SP9', 'BEDFORD', 'EAGLENA', 'SPACE', 'NOT READY')");
			// FL1 lies under FAC1, and SP1 lies under both FL1 and FAC1; SP9's ancestor FAC9 is
			// never inserted.
			st.executeUpdate("insert into locancestor (locancestorid, location, ancestor, siteid) values (1, 'FL1', 'FAC1', 'BEDFORD'),"
					+ " (2, 'SP1', 'FL1', 'BEDFORD'), (3, 'SP1', 'FAC1', 'BEDFORD'), (4, 'SP9', 'FAC9', 'BEDFORD')");
			st.executeUpdate("insert into asset (assetid, assetnum, siteid, orgid, location, status) values (1, 'A1', 'BEDFORD', 'EAGLENA', 'SP1', 'NOT READY'),"
					+ " (2, 'A9', 'BEDFORD', 'EAGLENA', 'SP9', 'NOT READY')");
			// The flags ask for the facility, its floors, its spaces and its assets to move from
			// NOT READY to OPERATING.
			st.executeUpdate("insert into bimcommission (bimcommissionid, siteid, orgid, facility, memo, updatefacility, updatefloors, updatespace, updateasset,"
					+ " newlocstatus, newassetstatus, currentlocstatus, currentassetstatus) values (1, 'BEDFORD', 'EAGLENA', 'FAC1', 'handover',"
					+ " true, true, true, true, 'OPERATING', 'OPERATING', 'NOT READY', 'NOT READY')");
		}
		// Commits when auto-commit is off, so the inserted rows are there when the commission
		// record is loaded.
		if (!con().getAutoCommit()) con().commit();
		// The only bimcommission row is the first mbo of the set.
		BIMCommissionRemote commission = (BIMCommissionRemote) server.getMboSet("BIMCOMMISSION", server.getSystemUserInfo()).getMbo(0);
		CommissioningLogger log = new CommissioningLogger("bimcommission");

		// Joining the thread makes the asserts read the results only after the commissioner has
		// finished.
		Thread run = new Thread(new BuildingCommissioner(commission, log));
		run.start();
		run.join();

		assertEquals(log.getLines().toString(), 0, log.getErrorCount());
		// Four records are processed: FAC1, FL1, SP1 and A1.
		assertEquals(4, log.getProcessedCount());
		assertEquals("FAC1=OPERATING;FL1=OPERATING;SP1=OPERATING;SP9=NOT READY;", rows("select location, status from locations order by location"));
		assertEquals("A1=OPERATING;A9=NOT READY;", rows("select assetnum, status from asset order by assetnum"));
	}
}
