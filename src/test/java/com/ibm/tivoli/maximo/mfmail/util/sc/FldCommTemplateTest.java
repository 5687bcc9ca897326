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

/** The communication template of a workflow e-mail configuration must be an active template of the configured object. */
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
			s.execute("create table mfmailcfg (mfmailcfgid bigint primary key, mboname varchar(30))");
			s.execute("create table mfmailsc (mfmailscid bigint primary key, mfmailcfgid bigint, templateid varchar(20))");
			s.execute("create table if not exists commtemplate (commtemplateid bigint primary key)");
			s.execute("alter table commtemplate add column if not exists templateid varchar(20)");
			s.execute("alter table commtemplate add column if not exists objectname varchar(30)");
			s.execute("alter table commtemplate add column if not exists status varchar(20)");
			s.execute("insert into maxattribute (objectname, attributename, classname) values ('MFMAILSC', 'TEMPLATEID', '" + FldCommTemplate.class.getName() + "')");
			s.execute("insert into synonymdomain (domainid, maxvalue, value, defaults) values ('COMMTMPLTSTATUS', 'ACTIVE', 'ACTIVE', 1)");
			s.execute("insert into commtemplate (commtemplateid, templateid, objectname, status) values (901, 'WOAPPR', 'WORKORDER', 'ACTIVE')");
			s.execute("insert into commtemplate (commtemplateid, templateid, objectname, status) values (902, 'PRAPPR', 'PR', 'ACTIVE')");
			s.execute("insert into mfmailcfg values (1, 'WORKORDER')");
		}
		MboRemote cfg = server.getMboSet("MFMAILCFG", server.getSystemUserInfo()).moveFirst();
		MboRemote sc = cfg.getMboSet("$SC", "MFMAILSC", "mfmailcfgid = :mfmailcfgid").add();
		sc.setValue("TEMPLATEID", "WOAPPR");
		assertEquals("WOAPPR", sc.getString("TEMPLATEID"));
		for (String bad : new String[] { "PRAPPR", "NOSUCH" }) {
			try {
				sc.setValue("TEMPLATEID", bad);
				fail(bad);
			} catch (MXException expected) {
				if (bad.equals("PRAPPR")) {
					assertEquals("mfmail#cfgInvalidCommTmpltError", expected.getErrorGroup() + "#" + expected.getErrorKey());
				}
			}
		}
		assertEquals("WOAPPR", sc.getString("TEMPLATEID"));
	}
}
