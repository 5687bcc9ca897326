package com.ibm.tivoli.maximo.pmoncloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.After;
import org.junit.Test;

import local.stubs.PredictionStubServer;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** The prediction cron task sets the next predicted failure date of the assets its condition selects, from the CSV of
 * the PMONCLOUD_NEXTFAILDT end point (the local prediction service). */
public class PMonCloudPredictionCronTaskTest {

	@After
	public void stop() {
		FreshServer.stop();
		// the processor writes the end point's reply to this file in the working directory
		new java.io.File("maximopmonfaildate.csv").delete();
	}

	private static Connection con() throws Exception {
		DBManager db = MXServer.getMXServer().getDBManager();
		return db.getConnection(db.getSystemConnectionKey());
	}

	/**
	 * Returns null when pmnextfaildt is unset. A missing asset makes getTimestamp throw, because
	 * rs.next() returned false.
	 */
	private static Timestamp failDate(String assetnum) throws Exception {
		try (Statement s = con().createStatement(); ResultSet rs = s.executeQuery("select pmnextfaildt from asset where assetnum = '" + assetnum + "'")) {
			rs.next();
			return rs.getTimestamp(1);
		}
	}

	/** The event data task sends A1's corrective work orders; the prediction task then reads the next failure the service
	 * predicts from them (the last one plus the mean time between them) with the end point's GET. */
	@Test
	public void predictionSetsTheNextFailureDateFromTheEventsSent() throws Exception {
		try (PredictionStubServer pmex = new PredictionStubServer(0)) {
			FreshServer.start("mxe.pmoncloud.condition=PMCLOUD");
			try (Statement s = con().createStatement()) {
				// Both assets are selected. A1 has three failures and A2 one.
				s.execute("insert into maxcondition (conditionnum, expression) values ('PMCLOUD', 'assetnum in (''A1'', ''A2'')')");
				s.execute("insert into asset (assetid, assetnum, siteid) values (1, 'A1', 'S1')");
				s.execute("insert into asset (assetid, assetnum, siteid) values (2, 'A2', 'S1')");
				s.execute("insert into workorder (workorderid, wonum, siteid, assetnum, worktype, reportdate) values (1, 'W1', 'S1', 'A1', 'CM', timestamp '2026-09-01 08:00:00')");
				// EM counts as a failure along with CM. A1's gaps are Sep 1 to Oct 11, 40 days,
				// and Oct 11 to Nov 10, 30 days. The mean is 35, so the next failure is Nov 10 +
				// 35 = Dec 15.
				s.execute("insert into workorder (workorderid, wonum, siteid, assetnum, worktype, reportdate) values (2, 'W2', 'S1', 'A1', 'EM', timestamp '2026-10-11 08:00:00')");
				s.execute("insert into workorder (workorderid, wonum, siteid, assetnum, worktype, reportdate) values (3, 'W3', 'S1', 'A1', 'CM', timestamp '2026-11-10 08:00:00')");
				s.execute("insert into workorder (workorderid, wonum, siteid, assetnum, worktype, reportdate) values (4, 'W4', 'S1', 'A2', 'CM', timestamp '2026-11-12 08:00:00')");
				// Replaces the default host in every URL row, so both the event and the prediction
				// end points reach the stub.
				s.execute("update maxendpointdtl set value = replace(value, 'http://127.0.0.1:8093', '" + pmex.getBaseUrl() + "') where property = 'URL'");
			}
			MXServer.getMXServer().getCronTask("PMONCLOUDEVENT", "DAILY").cronAction(); // the instances the server started
			// Runs after the event task, so the stub already holds A1's events.
			MXServer.getMXServer().getCronTask("PMONCLOUDPREDICT", "DAILY").cronAction();
			assertEquals(Timestamp.valueOf("2026-12-15 08:00:00"), failDate("A1")); // every 35 days
			assertNull(failDate("A2")); // one failure predicts nothing
			// The GET path is built from the asset key A1S1.
			assertTrue(pmex.getRequests().toString(), pmex.getRequests().contains("GET /pmex/A1S1/failures.csv"));
		}
	}

	/** A row whose last fields are empty is read, not an error. */
	@Test
	public void rowWithEmptyTrailingFieldsIsSkipped() throws Exception {
		java.io.File csv = java.io.File.createTempFile("pmon", ".csv");
		try {
			// The first row has NaN for its prediction but is_fail true. The second row's last two
			// fields are empty and must not throw. The date returned is the first row's.
			java.nio.file.Files.write(csv.toPath(), "assetID,Timestamp,DaysToFail_pred,is_fail\nA1,2026-12-15 08:00:00,NaN,true\nA1,2026-12-20 08:00:00,,\n".getBytes());
			// Compared as milliseconds, since Timestamp.equals is false for any object that is not
			// a Timestamp.
			assertEquals(Timestamp.valueOf("2026-12-15 08:00:00").getTime(), new PMonCloudProcessor().getNextFailureDate(csv).getTime());
		} finally {
			csv.delete();
		}
	}
}
