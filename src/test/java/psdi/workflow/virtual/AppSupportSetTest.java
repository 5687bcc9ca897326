/*
 * Sets up one workflow process on ASSET and two applications on that table, then opens the
 * process's APPSUPPORT set and checks its rows before and after execute. Setup reports each
 * application's current workflow support and whether support would be added. Execute then creates
 * the workflow relationships on ASSET and the workflow signature options, which reach the database
 * once the process set is saved.
 */
package psdi.workflow.virtual;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** The workflow-support dialog of a process: which apps of the process's object have workflow, and adding it. */
public class AppSupportSetTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	/**
	 * Collects the first column of every row in query order. The result set is closed here, but
	 * the statement stays open for later queries.
	 */
	private static List<String> rows(Statement s, String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) {
				rows.add(rs.getString(1));
			}
		}
		return rows;
	}

	@Test
	public void addsTheWorkflowRelationshipsAndTheMissingOptions() throws Exception {
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement();
		s.execute("insert into wfprocess (wfprocessid, processname, objectname) values (1, 'ASSETWF', 'ASSET')");
		// Removing the shipped ASSET applications leaves ASSETA and ASSETB as the only apps on the
		// process's object, so the rows setup returns are known in advance.
		s.execute("delete from maxapps where maintbname = 'ASSET'");
		s.execute("insert into maxapps (app, description, maintbname) values ('ASSETA', 'Assets A', 'ASSET')");
		s.execute("insert into maxapps (app, description, maintbname) values ('ASSETB', 'Assets B', 'ASSET')");
		// ASSETB starts with ROUTEWF, while ASSETA has no workflow option, so the two apps show
		// different current support.
		s.execute("insert into sigoption (app, optionname) values ('ASSETB', 'ROUTEWF')");

		MboSetRemote processes = server.getMboSet("WFPROCESS", server.getSystemUserInfo());
		AppSupportSet support = (AppSupportSet) processes.getMbo(0).getMboSet("APPSUPPORT");
		MboRemote first = support.setup();
		assertEquals("ASSETA", first.getString("APP"));
		assertEquals("No workflow support", first.getString("CURRENTSUPPORT"));
		assertEquals(true, first.getBoolean("ADDSUPPORT"));
		assertEquals("Partial workflow sup", support.getMbo(1).getString("CURRENTSUPPORT"));
		// ADDSUPPORT is false for the partly supported ASSETB, and the last assert shows that its
		// options stay as they were after execute.
		assertEquals(false, support.getMbo(1).getBoolean("ADDSUPPORT"));

		support.execute();
		// The changes from execute are queried only after processes.save, which writes them to the
		// database.
		processes.save();
		assertEquals("[WFASSIGNMENT, WFTOOLBAR, WFTRANSACTION, WORKFLOWMAP]",
				rows(s, "select name from maxrelationship where parent = 'ASSET' and name in ('WFASSIGNMENT', 'WFTRANSACTION', 'WORKFLOWMAP', 'WFTOOLBAR') order by name").toString());
		// The WFTRANSACTION relationship's where clause names the ASSET table and binds ownerid to
		// the asset's id.
		assertEquals("[ownertable = 'ASSET' and ownerid = :assetid]", rows(s, "select whereclause from maxrelationship where parent = 'ASSET' and name = 'WFTRANSACTION'").toString());
		assertEquals("[ASSIGNWF, HELPWF, HISTORYWF, ROUTEWF, STOPWF, VIEWWF]", rows(s, "select optionname from sigoption where app = 'ASSETA' order by 1").toString());
		assertEquals("[ROUTEWF]", rows(s, "select optionname from sigoption where app = 'ASSETB'").toString());
	}
}
