/*
 * Checks how a classification manager maps a COBie category string to a classstructure id for one
 * site and organization. Setup seeds two classifications and a BIM configuration whose
 * operlocclassificationid points at the second one, so that row acts as the default. The test then
 * asks for a known category, an unknown one and, with adding switched on, a new one, and reads the
 * log and the classstructure table to see which path each request took.
 */
package psdi.app.bim.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.app.bim.parser.cobie.Item;
import psdi.app.bim.parser.cobie.ItemCOMPONENT;
import psdi.server.FreshServer;
import psdi.server.MXServer;

public class ClassificationMgrTest {
	private MXServer server;

	@Before
	public void setUp() throws Exception {
		server = FreshServer.start();
		// The seed rows go straight through the system connection and are committed below unless
		// it auto-commits, so later reads by the manager can see them.
		Connection con = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey());
		try (Statement st = con.createStatement()) {
			st.executeUpdate("insert into classstructure (classstructureid, classificationid, description, orgid) values"
					+ " (1, '23-13 11 11', 'Structural Products', 'EAGLENA'), (2, 'BIMDEFAULT', 'BIM default', 'EAGLENA')");
			st.executeUpdate("insert into classusewith (classusewithid, classstructureid, objectname, objectvalue) values (1, '1', 'LOCATIONS', 'LOCATIONS')");
			// Links site BEDFORD in EAGLENA to classification 2; the manager below is built for
			// that same site and organization.
			st.executeUpdate("insert into bimconfiguration (bimconfigurationid, siteid, orgid, operlocclassificationid) values (1, 'BEDFORD', 'EAGLENA', '2')");
		}
		if (!con.getAutoCommit()) con.commit();
	}

	@After
	public void tearDown() {
		FreshServer.stop();
	}

	/** A component's COBie category finds its classification by OmniClass number; an unknown one gets the site's default,
	 * or, adding missing classifications, a new one under the default. */
	@Test
	public void categoryToClassification() throws Exception {
		ProgressLoggerBase<Object> log = new ProgressLoggerBase<Object>("bimimport");
		ClassificationMgr mgr = new ClassificationMgr(log, "BEDFORD", "EAGLENA", server.getSystemUserInfo());
		Item pump = new ItemCOMPONENT("Pump 1");
		// The number before the colon, 23-13 11 11, matches the classificationid of row 1, so its
		// id comes back as the string "1".
		assertEquals("1", mgr.getClassification("23-13 11 11: Structural Products", "COMPONENT", pump, true, true));
		// "Widgets" matches no classification, so with adding off the default row 2 is returned
		// and a line naming the type, the item and the category is logged.
		assertEquals("2", mgr.getClassification("Widgets", "COMPONENT", pump, true, true));
		assertTrue(log.getLines().toString(), log.getLines().toString().contains("category-not-found COMPONENT, Pump 1, Widgets"));

		mgr.setAddMissing(true);
		// With adding on, the unknown number 23-13 11 13 becomes a new row whose classificationid
		// leaves out the trailing text and whose parent is the default 2, as the query checks.
		String added = mgr.getClassification("23-13 11 13 Concrete", "COMPONENT", pump, true, true);
		try (Statement st = server.getDBManager().getConnection(server.getDBManager().getSystemConnectionKey()).createStatement();
				ResultSet rs = st.executeQuery("select classificationid, parent from classstructure where classstructureid = " + Long.parseLong(added))) {
			assertTrue(rs.next());
			assertEquals("23-13 11 13|2", rs.getString(1) + "|" + rs.getString(2));
		}
		// The category-not-found line logged earlier does not count as an error.
		assertEquals(log.getLines().toString(), 0, log.getErrorCount());
	}

	/** Adding missing classifications, an item without a category gets the default classification. */
	@Test
	public void noCategoryGetsTheDefault() throws Exception {
		ClassificationMgr mgr = new ClassificationMgr(new ProgressLoggerBase<Object>("bimimport"), "BEDFORD", "EAGLENA", server.getSystemUserInfo());
		mgr.setAddMissing(true);
		assertEquals("2", mgr.getClassification(null, "COMPONENT", new ItemCOMPONENT("Pump 1"), true, true));
	}
}
