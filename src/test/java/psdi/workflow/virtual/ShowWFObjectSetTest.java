/*
 * Seeds one active workflow process on ASSET, opens its SHOWWFPROCESS set and checks that setup
 * returns a display record holding the process's values. Edits to that record reach the wfprocess
 * row through execute followed by saving the process set, and the final query reads them back.
 */
package psdi.workflow.virtual;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** The designer's display set: a workflow process copied into a display record and, on execute, back. */
public class ShowWFObjectSetTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void editsOnTheDisplayRecordGoBackToTheProcess() throws Exception {
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement();
		s.execute("insert into wfprocess (wfprocessid, processname, objectname, active) values (1, 'ASSETWF', 'ASSET', 1)");

		MboSetRemote processes = server.getMboSet("WFPROCESS", server.getSystemUserInfo());
		ShowWFObjectSetRemote show = (ShowWFObjectSetRemote) processes.getMbo(0).getMboSet("SHOWWFPROCESS");
		MboRemote shown = show.setup();
		assertEquals("ASSETWF", shown.getString("PROCESSNAME"));
		assertEquals("ASSET", shown.getString("OBJECTNAME"));
		// The seeded active value 1 reads as boolean true.
		assertEquals(true, shown.getBoolean("ACTIVE"));

		shown.setValue("OBJECTNAME", "WORKORDER");
		shown.setValue("ACTIVE", false);
		show.execute();
		processes.save();
		try (ResultSet rs = s.executeQuery("select objectname, active from wfprocess where wfprocessid = 1")) {
			rs.next();
			assertEquals("WORKORDER", rs.getString(1));
			// Setting ACTIVE to false is stored as 0 in the row.
			assertEquals(0, rs.getInt(2));
		}
	}
}
