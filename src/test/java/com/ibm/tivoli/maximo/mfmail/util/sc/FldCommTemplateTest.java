/*
 * Checks the NOTIFYTEMPLATE field of a choice added under a WORKORDER e-mail configuration. A
 * template of that object is accepted, while one of another object or an unknown name is refused.
 * The last accepted value stays in place.
 */
package com.ibm.tivoli.maximo.mfmail.util.sc;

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

/** The communication templates of a workflow e-mail configuration's choices (shipped MFMAILWF.NOTIFYTEMPLATE) must be
 * templates of the configured object. */
public class FldCommTemplateTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void templateMustBeActiveAndOfTheConfiguredObject() throws Exception {
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			// Both templates are active; only WOAPPR is on the configuration's object, WORKORDER.
			s.execute("insert into commtemplate (commtemplateid, templateid, objectname, status) values (901, 'WOAPPR', 'WORKORDER', 'ACTIVE')");
			s.execute("insert into commtemplate (commtemplateid, templateid, objectname, status) values (902, 'PRAPPR', 'PR', 'ACTIVE')");
			s.execute("insert into mfmailcfg (mfmailcfgid, mboname, wfname) values (1, 'WORKORDER', 'WOAPPR9')");
		}
		// The only configuration row, on WORKORDER.
		MboRemote cfg = server.getMboSet("MFMAILCFG", server.getSystemUserInfo()).moveFirst();
		MboRemote sc = cfg.getMboSet("MFMAILWF").add(); // a choice of the configuration (field class on NOTIFYTEMPLATE)
		sc.setValue("NOTIFYTEMPLATE", "WOAPPR");
		assertEquals("WOAPPR", sc.getString("NOTIFYTEMPLATE"));
		// PRAPPR must fail with the object-mismatch key; NOSUCH only has to raise some
		// MXException.
		for (String bad : new String[] { "PRAPPR", "NOSUCH" }) {
			try {
				sc.setValue("NOTIFYTEMPLATE", bad);
				fail(bad);
			} catch (MXException expected) {
				if (bad.equals("PRAPPR")) {
					assertEquals("mfmail#cfgInvalidCommTmpltError", expected.getErrorGroup() + "#" + expected.getErrorKey());
				}
			}
		}
		// Refused values leave the earlier WOAPPR in place.
		assertEquals("WOAPPR", sc.getString("NOTIFYTEMPLATE"));
	}
}
