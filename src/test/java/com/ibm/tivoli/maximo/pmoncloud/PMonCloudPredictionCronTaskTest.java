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

import local.stubs.HttpStubServer;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** The prediction cron task sets the next predicted failure date of the assets its condition selects, from the CSV of
 * the PMONCLOUD_NEXTFAILDT end point. */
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

	private static Timestamp failDate(String assetnum) throws Exception {
		try (Statement s = con().createStatement(); ResultSet rs = s.executeQuery("select pmnextfaildt from asset where assetnum = '" + assetnum + "'")) {
			rs.next();
			return rs.getTimestamp(1);
		}
	}

	@Test
	public void predictionSetsTheNextFailureDateFromTheEndPointsCsv() throws Exception {
		try (HttpStubServer pmex = new HttpStubServer(0)) {
			pmex.reply("/pmex/A1S1/failures.csv", "text/csv", "assetID,Timestamp,DaysToFail_pred,is_fail\n"
					+ "A1S1,2026-12-01 10:00:00,12,false\n" + "A1S1,2026-12-20 08:00:00,NaN,true\n");
			FreshServer.start("mxe.pmoncloud.condition=PMCLOUD");
			try (Statement s = con().createStatement()) {
				s.execute("insert into maxcondition (conditionnum, expression) values ('PMCLOUD', 'assetnum = ''A1''')");
				s.execute("insert into asset (assetid, assetnum, siteid) values (1, 'A1', 'S1')");
				s.execute("insert into asset (assetid, assetnum, siteid) values (2, 'A2', 'S1')");
				s.execute("update maxendpointdtl set value = '" + pmex.getBaseUrl() + "/pmex/{Assetid}/failures.csv' where endpointname = 'PMONCLOUD_NEXTFAILDT' and property = 'URL'");
			}
			MXServer.getMXServer().getCronTask("PMONCLOUDPREDICT", "DAILY").cronAction(); // the instance the server started
			assertEquals(Timestamp.valueOf("2026-12-20 08:00:00"), failDate("A1"));
			assertNull(failDate("A2"));
			assertTrue(pmex.getRequests().get(0).contains("/pmex/A1S1/failures.csv"));
		}
	}
}
