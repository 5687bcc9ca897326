/*
 * Tests work-order reservations in the INVRESERVE set on a freshly started server whose tables are
 * filled by plain SQL before any business object is read. The first test builds approved work
 * order W1 with a planned material line of 10 of item I1 from store CENTRAL and a recorded issue
 * of -4. It then reserves the line, saves, and reads the row back by SQL. The second test adds a
 * purchase-order reservation with no planned line behind it. Each test starts its own server, and
 * the @After method stops it.
 */
package psdi.app.inventory;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** A work order's reservations (maxobject INVRESERVE, the work order's INVRESERVE set): a planned material line is
 * reserved less what was already issued to the work order; the material line takes the reservation's request number. */
public class InvReserveSetTest {

	/**
	 * Runs after each test, including one whose assertion fails, so every started server is
	 * stopped again.
	 */
	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void reservesThePlannedQuantityLessWhatWasIssued() throws Exception {
		FreshServer.start();
		DBManager db = MXServer.getMXServer().getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			s.execute("insert into workorder (workorderid, wonum, siteid, orgid, status, assetnum, glaccount) values (1, 'W1', 'S1', 'O1', 'APPR', 'A1', '6000')");
			s.execute("insert into wpmaterial (wpitemid, wonum, siteid, orgid, itemnum, itemsetid, location, storelocsite, itemqty) values (1, 'W1', 'S1', 'O1', 'I1', 'SET1', 'CENTRAL', 'S1', 10)");
			s.execute("insert into inventory (inventoryid, itemnum, itemsetid, location, siteid) values (1, 'I1', 'SET1', 'CENTRAL', 'S1')");
			s.execute("insert into item (itemid, itemnum, itemsetid, itemtype) values (1, 'I1', 'SET1', 'ITEM')");
			// The issue is stored as a negative quantity; with 10 planned, the test expects 10 - 4
			// = 6 to be reserved.
			s.execute("insert into matusetrans (matusetransid, refwo, itemnum, itemsetid, tositeid, storeloc, quantity) values (1, 'W1', 'I1', 'SET1', 'S1', 'CENTRAL', -4)");
		}
		MboSetRemote wos = MXServer.getMXServer().getMboSet("WORKORDER", MXServer.getMXServer().getSystemUserInfo());
		MboRemote wo = wos.getMbo(0);
		MboRemote wpm = wo.getMboSet("WPMATERIAL").getMbo(0);
		InvReserveSetRemote reservations = (InvReserveSetRemote) wo.getMboSet("INVRESERVE");
		InvReserveRemote reservation = reservations.addWorkOrderReservation(wpm, false, new Date(), new Date());
		// Checked before the save: the in-memory planned line must already carry the reservation's
		// request number.
		assertEquals(reservation.getString("requestnum"), wpm.getString("requestnum"));
		// Saving through the work-order set writes the reservation. The query below joins
		// reservation and material line on requestnum, so it finds a row only when both carry the
		// same number.
		wos.save();
		try (Statement s = con.createStatement();
				ResultSet rs = s.executeQuery("select r.reservedqty, r.glaccount, r.assetnum, r.location, m.requestnum from invreserve r, wpmaterial m where m.requestnum = r.requestnum")) {
			rs.next();
			assertEquals(6.0, rs.getDouble(1), 0.001);
			// GL account, asset and location come from the work order and the line's store; none
			// of them is passed to addWorkOrderReservation.
			assertEquals("6000", rs.getString(2));
			assertEquals("A1", rs.getString(3));
			assertEquals("CENTRAL", rs.getString(4));
		}
	}

	@Test
	public void aPurchaseOrderReservationTakesItsQuantity() throws Exception {
		FreshServer.start();
		DBManager db = MXServer.getMXServer().getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			s.execute("insert into workorder (workorderid, wonum, siteid, orgid, status, assetnum, glaccount) values (1, 'W1', 'S1', 'O1', 'APPR', 'A1', '6000')");
		}
		MboRemote wo = MXServer.getMXServer().getMboSet("WORKORDER", MXServer.getMXServer().getSystemUserInfo()).getMbo(0);
		// The last argument, 5, is the quantity; the reservation holds it as reservedqty even
		// before any save.
		InvReserveRemote reservation = ((InvReserveSet) wo.getMboSet("INVRESERVE")).addPOReservation("P1", "1", "1", "I1", "SET1", "CENTRAL", "6000", "Seal", false, "MAXADMIN",
				new Date(), new Date(), 5);
		assertEquals(5.0, reservation.getDouble("reservedqty"), 0.001);
	}
}
