/*
 * Checks MfMailCfgActivatorTemplate with a Target whose only working parts are where clauses on a
 * cfgid column. The test creates the target table MFMAILSC and seeds three configurations, target
 * rows and a tracking row. It then runs the activation and deactivation checks and one
 * deactivation.
 */
package com.ibm.tivoli.maximo.mfmail.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXException;

/** Activating and deactivating an e-mail configuration on its target table. */
public class MfMailCfgActivatorTemplateTest {

	/** A target table MFMAILSC whose records belong to a configuration through CFGID. */
	static class Target implements MfMailCfgTargetTemplate {
		public void prepareObject(MfMailCfgRemote config) {
		}

		public String getCtrlCfgBaseName() {
			return "CTRL";
		}

		public String getValueCfgBaseName() {
			return "VAL";
		}

		public String getValueAttributeName() {
			return "val";
		}

		public String getTargetTableBaseName() {
			return "MFMAILSC";
		}

		public MfMailControlContainer createControlEntry(MboRemote ctrlCfg) {
			return new MfMailControlContainer();
		}

		public MfMailValueContainer crateValueEntry(MboRemote valueCfg) {
			return new MfMailValueContainer();
		}

		public void mapValueToField(MboRemote target, MfMailControlContainer control, MfMailValueContainer value) {
		}

		/**
		 * Picks a configuration's target rows by its unique id; for configuration 1 this is 'cfgid
		 * = 1', which matches rows 11 and 12.
		 */
		public String getDeactiveWhereClause(MfMailCfgRemote config) throws MXException, java.rmi.RemoteException {
			return "cfgid = " + config.getUniqueIDValue();
		}

		/**
		 * The deactivation check uses the same clause; with tracking row 21 set to cfgid 3,
		 * deactivating configuration 3 is refused with cfgActiveInTrackingError.
		 */
		public String getDeactivationCheckWhereClause(MfMailCfgRemote config) throws MXException, java.rmi.RemoteException {
			return "cfgid = " + config.getUniqueIDValue();
		}

		/**
		 * Looks for another active configuration on the same object: for configuration 2 on
		 * WORKORDER it finds configuration 1, and for configuration 3 on PO it finds none.
		 */
		public String getHasOtherActivatedCfgWhereClause(MfMailCfgRemote config) throws MXException, java.rmi.RemoteException {
			return "active = 1 and mboname = '" + config.getString("MBONAME") + "' and mfmailcfgid <> " + config.getUniqueIDValue();
		}
	}

	@After
	public void stop() {
		FreshServer.stop();
	}

	/**
	 * Reduces a check to 'ok' or the error key it throws.
	 */
	private static String check(MfMailCfgActivator a, MfMailCfgRemote cfg, boolean activate) throws Exception {
		try {
			if (activate) {
				a.canActivate(cfg);
			} else {
				a.canDeactivate(cfg);
			}
			return "ok";
		} catch (MXException e) {
			return e.getErrorKey();
		}
	}

	@Test
	public void activationIsCheckedAndDeactivationDeletesTheTargetRecords() throws Exception {
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			s.execute("create table mfmailsc (mfmailscid bigint primary key, cfgid bigint)");
			// The tracking table gets a cfgid column so the cfgid clauses can reach tracking row
			// 21.
			s.execute("alter table mfmailtrack add column if not exists cfgid bigint");
			s.execute("insert into mfmailcfg (mfmailcfgid, wfname, mboname, active) values (1, 'WOAPPR', 'WORKORDER', 1)");
			s.execute("insert into mfmailcfg (mfmailcfgid, wfname, mboname, active) values (2, 'WOAPPR2', 'WORKORDER', 0)");
			s.execute("insert into mfmailcfg (mfmailcfgid, wfname, mboname, active) values (3, 'POAPPR', 'PO', 0)");
			s.execute("insert into mfmailsc values (11, 1)");
			s.execute("insert into mfmailsc values (12, 1)");
			s.execute("insert into mfmailsc values (13, 3)");
			s.execute("insert into mfmailtrack (mfmailtrackid, cfgid) values (21, 3)");
		}
		MfMailCfgActivator a = new MfMailCfgActivatorTemplate(new Target());
		// The set has no where clause; the test takes rows 0, 1 and 2 to be configurations 1, 2
		// and 3 in insert order.
		MboRemote cfgs = server.getMboSet("MFMAILCFG", server.getSystemUserInfo()).getMbo(0);
		MfMailCfgRemote active = (MfMailCfgRemote) cfgs;
		MfMailCfgRemote other = (MfMailCfgRemote) cfgs.getThisMboSet().getMbo(1);
		MfMailCfgRemote tracked = (MfMailCfgRemote) cfgs.getThisMboSet().getMbo(2);

		assertEquals("cfgAlreadyActivatedError", check(a, active, true));
		assertEquals("cfgOtherCfgActivatedError", check(a, other, true));
		assertEquals("ok", check(a, tracked, true));
		assertEquals("cfgActiveInTrackingError", check(a, tracked, false));
		// Configuration 1 has target rows but no tracking entry, so it may be deactivated.
		assertEquals("ok", check(a, active, false));

		// Deactivation removes the target rows the deactivation clause matches, here 11 and 12.
		a.deactivate(active);
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement();
				ResultSet rs = s.executeQuery("select count(*) from mfmailsc where cfgid = 1")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}
}
