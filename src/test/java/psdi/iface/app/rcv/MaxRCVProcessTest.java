/*
 * Checks inbound receipts through the integration service. An approved PO with one line is
 * inserted with SQL, then MXRECEIPT messages are passed to the MIC service's
 * processObjectStructureService. A message without SOURCESYSID must fail with missingdatafortxn,
 * and one with it must produce exactly one MATRECTRANS row and raise the line's receivedqty.
 * message builds both payloads and varies only the fragment placed before TOBIN.
 */
package psdi.iface.app.rcv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.iface.mic.MicService;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/** An inbound receipt message for a PO line, sent to the object structure MXRECEIPT (maxintobject.procclass MaxRCVProcess)
 * through the integration service, makes the line's material receipt; a receipt without its source system is refused. */
public class MaxRCVProcessTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	/**
	 * The quantity in the message is -4, and the extra fragment goes between EXTERNALREFID and
	 * TOBIN.
	 */
	private static String message(String extra) {
		return "<SyncMXRECEIPT><MXRECEIPTSet><MATRECTRANS action=\"Add\"><PONUM>P1001</PONUM><POSITEID>S1</POSITEID><SITEID>S1</SITEID>"
				+ "<POLINENUM>1</POLINENUM><RECEIPTQUANTITY>-4</RECEIPTQUANTITY><EXTERNALREFID>EXT1</EXTERNALREFID>" + extra
				+ "<TOBIN>B1</TOBIN></MATRECTRANS></MXRECEIPTSet></SyncMXRECEIPT>";
	}

	@Test
	public void inboundReceiptMakesTheReceiptOfThePOLine() throws Exception {
		FreshServer.start();
		MXServer server = MXServer.getMXServer();
		DBManager db = server.getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			s.execute("insert into po (poid, ponum, revisionnum, siteid, orgid, status, potype) values (1, 'P1001', 0, 'S1', 'O1', 'APPR', 'STD')");
			s.execute("insert into poline (polineid, ponum, polinenum, revisionnum, siteid, orgid, itemnum, orderqty, unitcost, conversion) values (1, 'P1001', 1, 0, 'S1', 'O1', 'I1', 10, 5, 1)");
		}
		MicService mic = (MicService) server.lookup("MIC");

		try {
			// The refused message comes first; the later check that only one row exists shows it
			// wrote nothing.
			mic.processObjectStructureService(message("").getBytes(StandardCharsets.UTF_8), "MXRECEIPT", null, server.getSystemUserInfo(), null);
			fail("a receipt without SOURCESYSID was taken");
		} catch (MXApplicationException e) {
			assertEquals("missingdatafortxn", e.getErrorKey());
		}

		mic.processObjectStructureService(message("<SOURCESYSID>ERP</SOURCESYSID>").getBytes(StandardCharsets.UTF_8), "MXRECEIPT", null,
				server.getSystemUserInfo(), null);
		try (Statement s = con.createStatement();
				ResultSet rs = s.executeQuery("select ponum, polinenum, porevisionnum, receiptquantity, issuetype, status, externalrefid, sourcesysid, unitcost, tobin, itemnum from matrectrans")) {
			assertTrue(rs.next());
			assertEquals("P1001", rs.getString(1));
			assertEquals(1, rs.getInt(2));
			assertEquals(0, rs.getInt(3));
			assertEquals(4.0, rs.getDouble(4), 0.001); // a receipt is stored positive
			assertEquals("RECEIPT", rs.getString(5));
			assertEquals("COMP", rs.getString(6));
			assertEquals("EXT1", rs.getString(7));
			assertEquals("ERP", rs.getString(8));
			// The message carries no unit cost or item, so 5 and I1 can only come from the PO
			// line.
			assertEquals(5.0, rs.getDouble(9), 0.001);
			assertEquals("B1", rs.getString(10));
			assertEquals("I1", rs.getString(11));
			// There is exactly one receipt row, from the second message.
			assertFalse(rs.next());
		}
		try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery("select receivedqty from poline where polineid = 1")) {
			rs.next();
			assertEquals(4.0, rs.getDouble(1), 0.001); // the receipt counts on its line
		}
	}
}
