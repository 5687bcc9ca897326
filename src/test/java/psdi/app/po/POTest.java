/*
 * Each test starts a fresh server and seeds one organization O1 with base currency USD, one site
 * S1, a default bill-to address HQ, an active system person with a ship-to address, and a terms
 * row flagged to default onto purchase orders. Tests reach purchase orders through newSet. They
 * check results both on the business objects and by reading the tables over the system connection.
 * Some tests seed PO rows by SQL and load them with a where clause; the set finds them only
 * because it queries after the inserts.
 */
package psdi.app.po;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.mbo.MboConstants;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/** Purchase orders (maxobject PO, records psdi.app.po.PO): adding one takes its defaults, saving and a status change run PO's rules. */
public class POTest {
	private MXServer server;
	/**
	 * System connection taken from the server's DBManager; the seed rows go in through it, and
	 * assertions read saved rows back through it.
	 */
	private Connection con;

	/**
	 * Add's defaults in addTakesDefaultsSaveAndApprove are expected from these rows: USD from the
	 * organization, DOCK7 from the person, HQ and its contact from the row with billtodefault = 1,
	 * and NET30 from the terms row with defaultonpo = 1.
	 */
	@Before
	public void start() throws Exception {
		server = FreshServer.start();
		DBManager db = server.getDBManager();
		con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			s.execute("insert into organization (organizationid, orgid, basecurrency1) values (1, 'O1', 'USD')");
			s.execute("insert into site (siteuid, siteid, orgid) values (1, 'S1', 'O1')");
			s.execute("insert into billtoshipto (billtoshiptoid, siteid, orgid, addresscode, billtodefault, billtocontact) values (1, 'S1', 'O1', 'HQ', 1, 'JANE')");
			// A merge keyed on personid replaces a MAXADMIN row that may already exist; a plain
			// insert would fail on the duplicate key.
			s.execute("merge into person (personid, status, shiptoaddress) key (personid) values ('MAXADMIN', 'ACTIVE', 'DOCK7')");
			s.execute("insert into terms (termsid, termid, orgid, description, canedit, defaultonpo) values (1, 'NET30', 'O1', 'Net 30 days', 0, 1)");
		}
	}

	@After
	public void stop() {
		FreshServer.stop();
	}

	/**
	 * Each call returns a new set. The insert organization and site are set before any add, so new
	 * records get O1 and S1, the keys the seed rows use.
	 */
	private POSet newSet() throws Exception {
		POSet pos = (POSet) server.getMboSet("PO", server.getSystemUserInfo());
		pos.setInsertOrg("O1");
		pos.setInsertSite("S1");
		return pos;
	}

	@Test
	public void addTakesDefaultsSaveAndApprove() throws Exception {
		POSet pos = newSet();
		PO po = (PO) pos.add();
		assertEquals("USD", po.getString("currencycode"));
		// The currency equals the organization's base currency, and the rate is compared with a
		// delta of 0, so it must be exactly 1.0.
		assertEquals(1.0, po.getDouble("exchangerate"), 0.0);
		assertEquals("WAPPR", po.getString("status"));
		assertEquals("STD", po.getString("potype"));
		assertEquals("NONE", po.getString("receipts"));
		// The four address fields are joined with spaces so that a single assertion shows them
		// all. Ship-to comes from the person's shiptoaddress, its attention is the user id, and
		// bill-to and its attention come from the HQ row.
		assertEquals("DOCK7 MAXADMIN HQ JANE", po.getString("shipto") + " " + po.getString("shiptoattn") + " " + po.getString("billto") + " " + po.getString("billtoattn"));
		po.setValue("ponum", "1001");
		po.setValue("vendor", "ACME");
		pos.save();
		try (Statement s = con.createStatement();
				ResultSet rs = s.executeQuery("select p.status, p.currencycode, p.totalcost, p.totaltax1, (select max(termid) from poterm) from po p where p.ponum = '1001'")) {
			assertTrue(rs.next());
			assertEquals("WAPPR USD 0 0 NET30", rs.getString(1) + " " + rs.getString(2) + " " + rs.getBigDecimal(3).intValue() + " " + rs.getBigDecimal(4).intValue() + " " + rs.getString(5));
		}

		// A new set re-reads the saved row, so the status change runs on what the database holds
		// rather than on the object that was just saved.
		pos = newSet();
		pos.setWhere("ponum = '1001'");
		po = (PO) pos.getMbo(0);
		po.changeStatus("APPR", MXServer.getMXServer().getDate(), "approved", MboConstants.NOACCESSCHECK);
		assertTrue(po.isApproved());
		// The success notice is held as a warning on the set, not on the PO. The last warning is
		// read because other warnings may come before it.
		MXException[] warnings = ((MboSet) pos).getWarnings();
		assertEquals("StatusChangeSuccess", warnings[warnings.length - 1].getErrorKey());
		pos.save();
		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery("select status from po where ponum = '1001'")) {
			rs.next();
			assertEquals("APPR", rs.getString(1));
		}
	}

	/**
	 * The first save must fail with group po and key fromsiterequired. After storelocsiteid and
	 * storeloc are set, saving the same set succeeds, and the saved PO still refuses deletion.
	 */
	@Test
	public void internalPONeedsItsSourceStoreroom() throws Exception {
		POSet pos = newSet();
		PO po = (PO) pos.add();
		po.setValue("ponum", "1002");
		po.setValue("internal", true);
		try {
			pos.save();
			fail("saved an internal PO without its source storeroom");
		} catch (MXApplicationException e) {
			assertEquals("po fromsiterequired", e.getErrorGroup() + " " + e.getErrorKey());
		}
		po.setValue("storelocsiteid", "S1", MboConstants.NOACCESSCHECK);
		po.setValue("storeloc", "CENTRAL", MboConstants.NOACCESSCHECK);
		// The failed save left the PO in the set, so the same object can be corrected and saved
		// again.
		pos.save();
		try {
			// canDelete reports refusal by throwing, with key cannotdeletepo, not through a return
			// value.
			po.canDelete();
			fail("a PO may be deleted");
		} catch (MXApplicationException e) {
			assertEquals("cannotdeletepo", e.getErrorKey());
		}
	}

	/**
	 * Revision 0 of PO 1004 is approved, and revision 1 is pending. Both have one line ordering 5
	 * at conversion 12, which is 60, and a completed receipt of 72 exists against revision 0. The
	 * order quantity is unchanged, so updatePndRevPO must still mark the revised line's receipts
	 * complete even though 72 exceeds 60.
	 */
	@Test
	public void aRevisionKeepingTheApprovedQuantityInOrderUnitsPassesBelowWhatWasReceived() throws Exception {
		try (Statement s = con.createStatement()) {
			// columns of the product's receipt table the check reads
			s.execute("alter table matrectrans add column positeid varchar(8)");
			s.execute("alter table matrectrans add column issue smallint");
			// Both revisions share ponum 1004 and differ only in revisionnum and status; the where
			// clause below selects revision 1.
			s.execute("insert into po (poid, ponum, revisionnum, siteid, orgid, potype, status) values (12, '1004', 0, 'S1', 'O1', 'STD', 'APPR'), (13, '1004', 1, 'S1', 'O1', 'STD', 'PNDREV')");
			s.execute("insert into poline (polineid, ponum, polinenum, revisionnum, siteid, orgid, linetype, orderqty, conversion) values (12, '1004', 1, 0, 'S1', 'O1', 'MATERIAL', 5, 12), (13, '1004', 1, 1, 'S1', 'O1', 'MATERIAL', 5, 12)");
			// 5 ordered at 12 each is 60; 72 came in
			s.execute("insert into matrectrans (matrectransid, ponum, polinenum, porevisionnum, siteid, positeid, status, quantity, issue) values (12, '1004', 1, 0, 'S1', 'S1', 'COMP', 72, 1)");
		}
		POSet pos = newSet();
		pos.setWhere("ponum = '1004' and revisionnum = 1");
		PO po = (PO) pos.getMbo(0);
		// Nothing is saved, so the result is read from the first line of the POLINE relationship,
		// not from the table.
		po.updatePndRevPO();
		assertTrue(po.getMboSet("POLINE").getMbo(0).getBoolean("receiptscomplete"));
	}

	/**
	 * A closed PO is loaded and marked read-only. A mocked receipt set's add throws invalidreturn.
	 * createReturn must pass that error out, and afterwards the bulletin board must not hold
	 * PO.NOCHECKPOCLOSE.
	 */
	@Test
	public void aFailedReturnOnAClosedPOTurnsTheCloseCheckBackOn() throws Exception {
		try (Statement s = con.createStatement()) {
			s.execute("insert into po (poid, ponum, revisionnum, siteid, orgid, potype, status) values (11, '1003', 0, 'S1', 'O1', 'STD', 'CLOSE')");
			s.execute("insert into poline (polineid, ponum, polinenum, revisionnum, siteid, orgid, orderqty) values (11, '1003', 1, 0, 'S1', 'O1', 5)");
		}
		POSet pos = newSet();
		pos.setWhere("ponum = '1003'");
		PO po = (PO) pos.getMbo(0);
		po.setFlag(MboConstants.READONLY, true);
		MboSetRemote receipts = mock(MboSetRemote.class);
		// Only add with NOACCESSCHECK is stubbed to throw; any other call on the Mockito mock
		// returns its default value.
		when(receipts.add(MboConstants.NOACCESSCHECK)).thenThrow(new MXApplicationException("po", "invalidreturn"));
		try {
			// The cast selects the createReturn overload whose third parameter is a String for the
			// null argument.
			po.createReturn(receipts, 1, (String) null);
			fail("the receipt set refused the return");
		} catch (MXApplicationException e) {
			assertEquals("invalidreturn", e.getErrorKey());
		}
		assertFalse(MXServer.getBulletinBoard().isPosted("PO.NOCHECKPOCLOSE"));
	}
}
