/*
 * Registers the MXASSETLOAD structure over ASSET and loads asset documents through it. The JSON
 * and XML loaders run first in preview mode (second constructor argument true), counting into
 * IMPORTSTATUS records while the asset count stays the same. They then run in load mode with an
 * MXTransaction, whose save writes the rows. assets counts rows with SQL after each step.
 */
package psdi.iface.load;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import com.ibm.json.java.JSONObject;

import psdi.mbo.MboRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;

/** Loading JSON and XML documents through an object structure: a preview checks and counts them and keeps nothing. */
public class ObjectStructureLoaderTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	private static int assets() throws Exception {
		DBManager db = MXServer.getMXServer().getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement(); ResultSet rs = s.executeQuery("select count(*) from asset")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void previewCountsValidAndInvalidDocumentsAndKeepsNothing() throws Exception {
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			s.execute("insert into maxintobject (intobjectname, description) values ('MXASSETLOAD', 'assets')");
			s.execute("insert into maxintobjdetail (intobjectname, objectname, objectorder) values ('MXASSETLOAD', 'ASSET', 1)");
		}
		MboRemote status = server.getMboSet("IMPORTSTATUS", server.getSystemUserInfo()).add();
		JSONObject good = JSONObject.parse("{\"assetid\": 11, \"assetnum\": \"B1\", \"siteid\": \"S1\", \"description\": \"Pump\"}");
		// nosuchattr is not an ASSET attribute, so this document should count as invalid.
		JSONObject bad = JSONObject.parse("{\"assetid\": 12, \"assetnum\": \"B2\", \"nosuchattr\": \"x\"}");

		JSONObjectStructureLoader preview = new JSONObjectStructureLoader("MXASSETLOAD", true, "Sync");
		// In preview no transaction is passed, and each call counts one document on the status
		// record.
		preview.processData(good, 1, status, null);
		preview.processData(bad, 2, status, null);
		assertEquals(2, status.getInt("totaldoc"));
		assertEquals(1, status.getInt("validdoc"));
		assertEquals(1, status.getInt("invaliddoc"));
		// Warnings are kept under the status user's connection key; there is one, for the invalid
		// document.
		java.util.List<psdi.util.MXException> warnings = server.getWarnings(status.getUserInfo().getConnectionKey());
		assertEquals(1, warnings.size());
		assertEquals("import_mx_processing_error", warnings.get(0).getErrorKey());
		assertEquals(0, assets());

		MXTransaction trans = new MXTransaction();
		// In load mode the row appears only once the transaction is saved.
		new JSONObjectStructureLoader("MXASSETLOAD", false, "Sync").processData(good, 1, status, trans);
		trans.save();
		assertEquals(1, assets());

		// One message with two ASSET records; the second has no SITEID.
		String xml = "<SyncMXASSETLOAD><MXASSETLOADSet><ASSET><ASSETID>13</ASSETID><ASSETNUM>B3</ASSETNUM><SITEID>S1</SITEID></ASSET>"
				+ "<ASSET><ASSETID>14</ASSETID><ASSETNUM>B4</ASSETNUM></ASSET></MXASSETLOADSet></SyncMXASSETLOAD>";
		ObjectStructureLoader xmlPreview = new ObjectStructureLoader(new psdi.iface.mos.MosInfo("MXASSETLOAD", "ASSET"), true, "Sync");
		MboRemote xmlStatus = server.getMboSet("IMPORTSTATUS", server.getSystemUserInfo()).add();
		// The whole message counts as one document, so the two calls give totaldoc 2, and only the
		// unparsable "<broken" is invalid.
		xmlPreview.processData(xml.getBytes("UTF-8"), 1, 1, 2, xmlStatus, null);
		xmlPreview.processData("<broken".getBytes("UTF-8"), 2, 3, 3, xmlStatus, null);
		assertEquals(2, xmlStatus.getInt("totaldoc"));
		assertEquals(1, xmlStatus.getInt("invaliddoc"));
		assertEquals(1, assets());
		MXTransaction xmlTrans = new MXTransaction();
		// Counts from this run go to the JSON run's status record; saving adds both records,
		// taking the count from 1 to 3.
		new ObjectStructureLoader(new psdi.iface.mos.MosInfo("MXASSETLOAD", "ASSET"), false, "Sync").processData(xml.getBytes("UTF-8"), 1, 1, 2, status, xmlTrans);
		xmlTrans.save();
		assertEquals(3, assets());
	}
}
