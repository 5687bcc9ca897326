package com.ibm.tivoli.maximo.mfmail.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.rmi.RemoteException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXException;

/** The workflow process of an e-mail configuration: active, on an object that keeps a communication log, with tasks. */
public class FldWFNameTest {

	/** Records of the e-mail configuration (its own classes are not in the tree). */
	public static class CfgSet extends MboSet {
		public CfgSet(MboServerInterface ms) throws RemoteException {
			super(ms);
		}

		protected Mbo getMboInstance(MboSet ms) throws RemoteException {
			return new Cfg(ms);
		}
	}

	public static class Cfg extends Mbo implements MfMailCfgRemote {
		public Cfg(MboSet ms) throws RemoteException {
			super(ms);
		}
	}

	@After
	public void stop() {
		FreshServer.stop();
	}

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
			s.execute("create table mfmailcfg (mfmailcfgid bigint primary key, wfname varchar(20), mboname varchar(30))");
			s.execute("create table if not exists wfprocess (wfprocessid bigint not null primary key, processname varchar(20) not null, objectname varchar(30), active smallint default 0)");
			s.execute("create table if not exists wftask (wftaskid bigint primary key, processname varchar(20))");
			s.execute("alter table wftask add column if not exists processname varchar(20)");
			s.execute("insert into maxobject (objectname, classname) values ('MFMAILCFG', '" + CfgSet.class.getName() + "')");
			s.execute("insert into maxattribute (objectname, attributename, classname) values ('MFMAILCFG', 'WFNAME', '" + FldWFName.class.getName() + "')");
			s.execute("insert into maxrelationship (parent, name, child, whereclause) values ('MFMAILCFG', 'WFPROCESS', 'WFPROCESS', 'processname = :wfname')");
			s.execute("insert into maxrelationship (parent, name, child, whereclause) values ('MFMAILCFG', 'WFTASK', 'WFTASK', 'processname = :wfname')");
			s.execute("insert into maxrelationship (parent, name, child, whereclause) values ('WORKORDER', 'COMMLOG', 'COMMLOG', 'ownerid = :workorderid')");
			s.execute("insert into wfprocess (wfprocessid, processname, objectname, active) values (901, 'WOAPPR9', 'WORKORDER', 1)");
			s.execute("insert into wfprocess (wfprocessid, processname, objectname, active) values (902, 'OLD9', 'WORKORDER', 0)");
			s.execute("insert into wfprocess (wfprocessid, processname, objectname, active) values (903, 'NOLOG9', 'ASSET', 1)");
			s.execute("insert into wfprocess (wfprocessid, processname, objectname, active) values (904, 'EMPTY9', 'WORKORDER', 1)");
			s.execute("insert into wftask (wftaskid, processname) values (901, 'WOAPPR9')");
		}
		assertEquals("ok:WORKORDER", keyOf(server, "WOAPPR9"));
		assertEquals("cfgNotActiveWFError", keyOf(server, "OLD9"));
		assertEquals("cfgCommLogSupportedError", keyOf(server, "NOLOG9"));
		assertEquals("cfgWFNoNodesError", keyOf(server, "EMPTY9"));
		try {
			server.getMboSet("MFMAILCFG", server.getSystemUserInfo()).add().setValue("WFNAME", "NOSUCH9");
			fail();
		} catch (MXException expected) {
			assertEquals("workflow#NotActiveProcessName", expected.getErrorGroup() + "#" + expected.getErrorKey());
		}
	}
}
