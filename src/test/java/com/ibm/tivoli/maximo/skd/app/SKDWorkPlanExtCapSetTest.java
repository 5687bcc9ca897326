/*
 * Inserts capacity rows by SQL, opens the SKDWORKPLANEXTCAP set for project 101, calls
 * populateData, then reads the SKDEXTRACAPACITY rows of its first record. One test checks that
 * rows of the same project, resource, type and org are summed into one row. The other checks that
 * a row of another project is not added. Each test starts its own server, and stop ends it after
 * each.
 */
package com.ibm.tivoli.maximo.skd.app;

import static org.junit.Assert.assertEquals;

import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/**
 * The work plan's extra capacity: entered capacity rows summed per project, resource and type.
 */
public class SKDWorkPlanExtCapSetTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	@Test
	public void extraCapacityIsSummedPerResource() throws Exception {
		FreshServer.start();
		UserInfo ui = MXServer.getMXServer().getSystemUserInfo();
		try (Statement s = MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey()).createStatement()) {
			// Same project, resource, type and org: 4 + 6 should give one MECH row valued 10.
			s.executeUpdate("insert into skdworkplanextcap (skdworkplanextcapid, skdprojectid, resourcename, type, orgid, value) values (1, 101, 'MECH', 'CRAFT', 'EAGLENA', 4)");
			s.executeUpdate("insert into skdworkplanextcap (skdworkplanextcapid, skdprojectid, resourcename, type, orgid, value) values (2, 101, 'MECH', 'CRAFT', 'EAGLENA', 6)");
			// An existing extra-capacity row; the count of 1 below shows it does not remain beside
			// MECH after populateData.
			s.executeUpdate("insert into skdextracapacity (skdextracapacityid, skdprojectid, resourcename, type, orgid, value) values (1, 101, 'OLD', 'CRAFT', 'EAGLENA', 1)");
		}
		SKDWorkPlanExtCapSet set = (SKDWorkPlanExtCapSet) MXServer.getMXServer().getMboSet("SKDWORKPLANEXTCAP", ui);
		set.setWhere("skdprojectid = 101");

		set.populateData();

		MboSetRemote extra = set.getMbo(0).getMboSet("SKDEXTRACAPACITY");
		MboRemote added = extra.getMbo(0);
		assertEquals(1, extra.count());
		assertEquals("MECH", added.getString("RESOURCENAME"));
		// Delta 0.0 demands exactly 10.
		assertEquals(10.0, added.getDouble("VALUE"), 0.0);
	}

	@Test
	public void anotherProjectsCapacityIsNotAdded() throws Exception {
		FreshServer.start();
		UserInfo ui = MXServer.getMXServer().getSystemUserInfo();
		try (Statement s = MXServer.getMXServer().getDBManager().getConnection(ui.getConnectionKey()).createStatement()) {
			s.executeUpdate("insert into skdworkplanextcap (skdworkplanextcapid, skdprojectid, resourcename, type, orgid, value) values (1, 101, 'MECH', 'CRAFT', 'EAGLENA', 4)");
			// Project 102's ELEC row; the where clause limits the set to 101, so only MECH may
			// appear.
			s.executeUpdate("insert into skdworkplanextcap (skdworkplanextcapid, skdprojectid, resourcename, type, orgid, value) values (2, 102, 'ELEC', 'CRAFT', 'EAGLENA', 6)");
		}
		SKDWorkPlanExtCapSet set = (SKDWorkPlanExtCapSet) MXServer.getMXServer().getMboSet("SKDWORKPLANEXTCAP", ui);
		set.setWhere("skdprojectid = 101");

		set.populateData();

		MboSetRemote extra = set.getMbo(0).getMboSet("SKDEXTRACAPACITY");
		assertEquals(1, extra.count());
		assertEquals("MECH", extra.getMbo(0).getString("RESOURCENAME"));
	}
}
