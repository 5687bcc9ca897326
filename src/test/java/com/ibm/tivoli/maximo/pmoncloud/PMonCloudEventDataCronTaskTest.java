/*
 * Opens a stub prediction server and starts the server with the PMCLOUD condition property. It
 * seeds a condition, two assets, three work orders and a meter reading, and points the event end
 * point at the stub. It then runs the cron task once by hand and checks the last request the stub
 * recorded. The expected body shows the filtering: W2 has work type XX and W3 belongs to A2, which
 * the condition excludes. So only W1, posted as CORRECTIVE, and A1's TEMP reading are sent, with
 * asset and site joined as A1S1.
 */
package com.ibm.tivoli.maximo.pmoncloud;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import local.stubs.PredictionStubServer;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** The event data cron task (started by the server from crontaskdef PMONCLOUDEVENT) posts the work orders of the
 * parameters' work types and the meter readings of the condition's assets to the PMONCLOUD_EVENTDATA end point. */
public class PMonCloudEventDataCronTaskTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void postsWorkOrderAndMeterEventsOfTheConditionsAssets() throws Exception {
		// The stub stays open for the whole test through try-with-resources, so it is still
		// recording when the cron task posts.
		try (PredictionStubServer pmex = new PredictionStubServer(0)) {
			FreshServer.start("mxe.pmoncloud.condition=PMCLOUD");
			DBManager db = MXServer.getMXServer().getDBManager();
			Connection con = db.getConnection(db.getSystemConnectionKey());
			try (Statement s = con.createStatement()) {
				s.execute("insert into maxcondition (conditionnum, expression) values ('PMCLOUD', 'assetnum = ''A1''')");
				s.execute("insert into asset (assetid, assetnum, siteid) values (1, 'A1', 'S1')");
				s.execute("insert into asset (assetid, assetnum, siteid) values (2, 'A2', 'S1')");
				s.execute("insert into workorder (workorderid, wonum, siteid, assetnum, worktype, reportdate) values (1, 'W1', 'S1', 'A1', 'CM', timestamp '2026-11-01 10:00:00')");
				s.execute("insert into workorder (workorderid, wonum, siteid, assetnum, worktype, reportdate) values (2, 'W2', 'S1', 'A1', 'XX', timestamp '2026-11-02 10:00:00')");
				s.execute("insert into workorder (workorderid, wonum, siteid, assetnum, worktype, reportdate) values (3, 'W3', 'S1', 'A2', 'PM', timestamp '2026-11-03 10:00:00')");
				s.execute("insert into meterreading (meterreadingid, assetnum, siteid, metername, reading, enterdate) values (1, 'A1', 'S1', 'TEMP', 71.5, timestamp '2026-11-04 10:00:00')");
				// The end point URL is rewritten after the server starts so that the posts reach
				// the stub.
				s.execute("update maxendpointdtl set value = '" + pmex.getBaseUrl() + "/pmex/events' where endpointname = 'PMONCLOUD_EVENTDATA' and property = 'URL'");
			}
			// Calling cronAction directly runs the task once without waiting for its schedule.
			MXServer.getMXServer().getCronTask("PMONCLOUDEVENT", "DAILY").cronAction();
			List<String> requests = pmex.getRequests();
			String last = requests.get(requests.size() - 1);
			assertEquals("POST /pmex/events assetID,Timestamp,event,value\n" + "A1S1,2026-11-01 10:00:00,CORRECTIVE,W1\n"
					+ "A1S1,2026-11-04 10:00:00,TEMP,71.5\n", last);
		}
	}
}
