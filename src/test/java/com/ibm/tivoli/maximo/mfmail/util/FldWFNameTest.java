/*
 * Checks the WFNAME field of a new e-mail configuration. keyOf sets a process name on a fresh
 * record and reports either the object filled in from the process or the error key. Four seeded
 * processes each meet or miss one rule.
 */
package com.ibm.tivoli.maximo.mfmail.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXException;

/** The workflow process of an e-mail configuration (shipped object MFMAILCFG, field class on WFNAME): active, on an object
 * that keeps a communication log, with tasks. */
public class FldWFNameTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	/**
	 * A new record per call keeps a refused value from affecting the next case.
	 */
	private static String keyOf(MXServer server, String process) throws Exception {
		MboRemote cfg = server.getMboSet("MFMAILCFG", server.getSystemUserInfo()).add();
		try {
			cfg.setValue("WFNAME", process);
			return "ok:" + cfg.getString("MBONAME");
		} catch (MXException e) {
			return e.getErrorKey();
		}
	}

	@Test
	public void processIsCheckedAndSetsTheObject() throws Exception {
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			// Only WORKORDER gets a COMMLOG relationship, so the ASSET process fails the
			// communication log check.
			s.execute("insert into maxrelationship (parent, name, child, whereclause) values ('WORKORDER', 'COMMLOG', 'COMMLOG', 'ownerid = :workorderid')");
			s.execute("insert into wfprocess (wfprocessid, processname, objectname, active) values (901, 'WOAPPR9', 'WORKORDER', 1)");
			s.execute("insert into wfprocess (wfprocessid, processname, objectname, active) values (902, 'OLD9', 'WORKORDER', 0)");
			s.execute("insert into wfprocess (wfprocessid, processname, objectname, active) values (903, 'NOLOG9', 'ASSET', 1)");
			// Active and on WORKORDER, but with no wftask row, unlike WOAPPR9.
			s.execute("insert into wfprocess (wfprocessid, processname, objectname, active) values (904, 'EMPTY9', 'WORKORDER', 1)");
			s.execute("insert into wftask (wftaskid, processname) values (901, 'WOAPPR9')");
		}
		assertEquals("ok:WORKORDER", keyOf(server, "WOAPPR9"));
		assertEquals("cfgNotActiveWFError", keyOf(server, "OLD9"));
		assertEquals("cfgCommLogSupportedError", keyOf(server, "NOLOG9"));
		assertEquals("cfgWFNoNodesError", keyOf(server, "EMPTY9"));
		// An unknown process fails with an error of the workflow group; it is checked here with
		// its group because keyOf keeps only the key.
		try {
			server.getMboSet("MFMAILCFG", server.getSystemUserInfo()).add().setValue("WFNAME", "NOSUCH9");
			fail();
		} catch (MXException expected) {
			assertEquals("workflow#NotActiveProcessName", expected.getErrorGroup() + "#" + expected.getErrorKey());
		}
	}
}
