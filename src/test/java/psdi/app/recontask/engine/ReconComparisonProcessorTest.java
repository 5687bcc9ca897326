/*
 * Tests the comparison step of a reconciliation task. task() saves a rule SERIAL comparing an
 * asset's serialnum with a computer's serialnumber, saves a task ASSETCI linked to it, and reads
 * the task back. processor() feeds the task three asset/computer pairs built as plain maps.
 * compare() writes result rows to RECONRESULT according to the task's result option; the tests
 * read those rows by SQL, or expect the call to be refused when the option is absent.
 */
package psdi.app.recontask.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.InvalidParameterException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import psdi.app.recontask.engine.dataset.DataSet;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/** A reconciliation task (RECONTASK with its rules through RECONTASK_RECONTASKCOMP) compares linked records of two data
 * sets and writes its results into RECONRESULT. */
public class ReconComparisonProcessorTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	/** The server with the recon tables (db/mbo-schema.sql); a task with one rule. */
	private static MboRemote task(String resultOption) throws Exception {
		// Starts a new server on each call; every test here calls it once, first.
		FreshServer.start();
		MXServer server = MXServer.getMXServer();
		MboSetRemote rules = server.getMboSet("RECONCOMPRULE", server.getSystemUserInfo());
		MboRemote rule = rules.add();
		rule.setValue("comprulename", "SERIAL");
		rule.setValue("ds1attribute", "serialnum");
		rule.setValue("ds2attribute", "serialnumber");
		rules.save();
		MboSetRemote tasks = server.getMboSet("RECONTASK", server.getSystemUserInfo());
		MboRemote task = tasks.add();
		task.setValue("taskname", "ASSETCI");
		// Null leaves resultoption unset, the case that taskWithoutResultOptionIsRefused needs.
		if (resultOption != null) {
			task.setValue("resultoption", resultOption);
		}
		MboRemote comp = task.getMboSet("RECONTASK_RECONTASKCOMP").add();
		comp.setValue("taskname", "ASSETCI");
		comp.setValue("comprulename", "SERIAL");
		tasks.save();
		// The task is fetched again through a fresh set filtered on its name, so the processor
		// gets the record as saved, not the one still in the adding set.
		tasks = server.getMboSet("RECONTASK", server.getSystemUserInfo());
		tasks.setWhere("taskname = 'ASSETCI'");
		tasks.reset();
		return tasks.getMbo(0);
	}

	private static Map<String, Object> asset(String assetnum, String serial) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("assetnum", assetnum);
		m.put("siteid", "BEDFORD");
		m.put("serialnum", serial);
		return m;
	}

	private static Map<String, Object> computer(String guid, String serial) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("computerguid", guid);
		m.put("serialnumber", serial);
		return m;
	}

	private static ReconComparisonProcessor processor(MboRemote task) throws Exception {
		ReconInfo info = new ReconInfo(task, new DataSet("ASSET", "assetid", "assetnum", "siteid"), new DataSet("COMPUTER", "computerid", "computerguid"));
		// Three linked pairs: A1 and G1 share serial S-1 and match, A2 has S-2 against G2's S-9,
		// and A3 has no computer at all.
		return new ReconComparisonProcessor(info, new Map[][] { { asset("A1", "S-1"), computer("G1", "S-1") }, { asset("A2", "S-2"), computer("G2", "S-9") },
				{ asset("A3", "S-3"), null } });
	}

	@Test
	public void failedOptionWritesOneRowPerMismatch() throws Exception {
		processor(task("FAILED")).compare();
		StringBuilder rows = new StringBuilder();
		DBManager db = MXServer.getMXServer().getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement();
				ResultSet rs = s.executeQuery("select taskname, code, rulename, assetnum, siteid, authattribute, assetvalue, dpaobject, dpavalue, dpakeyfield, dpakeyvalue"
						+ " from reconresult order by assetnum")) {
			while (rs.next()) {
				for (int c = 1; c <= 11; c++) {
					// Joins the 11 columns with spaces and ends each row with a newline, so a null
					// column shows as the word null.
					rows.append(rs.getString(c)).append(c == 11 ? "\n" : " ");
				}
			}
		}
		// Only the two mismatches appear, ordered by assetnum. A3's computer-side columns are null
		// because it had no partner. The matching pair A1 writes nothing under FAILED.
		assertEquals("ASSETCI FAILED SERIAL A2 BEDFORD serialnum S-2 COMPUTER S-9 computerguid G2\n"
				+ "ASSETCI FAILED SERIAL A3 BEDFORD serialnum S-3 null null null null\n", rows.toString());
	}

	@Test
	public void taskWithoutResultOptionIsRefused() throws Exception {
		try {
			processor(task(null)).compare();
			fail("task without result option compared");
		} catch (InvalidParameterException e) {
			assertEquals("UNKNOWN RESULT OPTION null", e.getMessage());
		}
	}
}
