package com.ibm.tivoli.maximo.amcrew.app.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.rmi.RemoteException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.app.workorder.WPLabor;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXException;

/** The crew type of work-plan labor: an active crew type of the organization, of the chosen crew work group; it sets the rate. */
public class FldWPLaborAMCrewTypeTest {

	/** The work-plan labor set (its own set class is not in the tree). */
	public static class WPLaborSet extends MboSet {
		public WPLaborSet(MboServerInterface ms) throws RemoteException {
			super(ms);
		}

		protected Mbo getMboInstance(MboSet ms) throws RemoteException {
			return new WPLabor(ms);
		}
	}

	@After
	public void stop() {
		FreshServer.stop();
	}

	private static MboRemote labor(MXServer server) throws Exception {
		MboSetRemote set = server.getMboSet("WPLABOR", server.getSystemUserInfo());
		set.setWhere("wplaboruid = 901");
		return set.moveFirst();
	}

	@Test
	public void crewTypeIsCheckedAndSetsTheRate() throws Exception {
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			s.execute("alter table wplabor add column if not exists amcrewtype varchar(30)");
			s.execute("alter table wplabor add column if not exists amcrew varchar(30)");
			s.execute("alter table wplabor add column if not exists crewworkgroup varchar(30)");
			s.execute("alter table wplabor add column if not exists displayrate decimal(10,2)");
			s.execute("alter table wplabor add column if not exists ratehaschanged smallint");
			s.execute("alter table wplabor add column if not exists vendor varchar(30)");
			s.execute("alter table wplabor add column if not exists contractnum varchar(30)");
			s.execute("alter table amcrewt add column if not exists status varchar(20)");
			s.execute("alter table amcrewt add column if not exists standardrate decimal(10,2)");
			s.execute("alter table amcrewt add column if not exists ostandardrate decimal(10,2)");
			s.execute("alter table amcrew add column if not exists crewworkgroup varchar(30)");
			s.execute("alter table amcrew add column if not exists status varchar(20)");
			s.execute("alter table amcrew add column if not exists amcrewtype varchar(30)");
			s.execute("insert into maxobject (objectname, classname) values ('WPLABOR', '" + WPLaborSet.class.getName() + "')");
			s.execute("insert into maxattribute (objectname, attributename, classname) values ('WPLABOR', 'AMCREWTYPE', '" + FldWPLaborAMCrewType.class.getName() + "')");
			s.execute("insert into maxrelationship (parent, name, child, whereclause) values ('WPLABOR', 'AMCREWT', 'AMCREWT', 'amcrewtype = :amcrewtype and orgid = :orgid')");
			s.execute("insert into synonymdomain (domainid, maxvalue, value, defaults) values ('CREWTSTATUS', 'ACTIVE', 'ACTIVE', 1)");
			s.execute("insert into synonymdomain (domainid, maxvalue, value, defaults) values ('CREWSTATUS', 'ACTIVE', 'ACTIVE', 1)");
			s.execute("insert into amcrewt (amcrewtid, amcrewtype, orgid, status, standardrate) values (901, 'LINE9', 'O1', 'ACTIVE', 55)");
			s.execute("insert into amcrewt (amcrewtid, amcrewtype, orgid, status, standardrate) values (902, 'OLD9', 'O1', 'INACTIVE', 40)");
			s.execute("insert into amcrew (amcrewid, amcrew, amcrewtype, orgid, status, crewworkgroup) values (901, 'C1', 'LINE9', 'O1', 'ACTIVE', 'WG1')");
			s.execute("insert into wplabor (wplaboruid, wplaborid, wonum, orgid) values (901, 901, 'WO901', 'O1')");
		}
		MboRemote labor = labor(server);
		labor.setValue("AMCREWTYPE", "LINE9");
		assertEquals(55, labor.getDouble("DISPLAYRATE"), 0);
		assertEquals(1, labor.getInt("QUANTITY"));

		for (String bad : new String[] { "OLD9", "NOSUCH" }) {
			try {
				labor(server).setValue("AMCREWTYPE", bad);
				fail(bad);
			} catch (MXException expected) {
			}
		}

		MboRemote grouped = labor(server);
		grouped.setValue("CREWWORKGROUP", "WG2");
		try {
			grouped.setValue("AMCREWTYPE", "LINE9");
			fail();
		} catch (MXException expected) {
			assertEquals("jobplan#invalidcrewtypeforworkgroup", expected.getErrorGroup() + "#" + expected.getErrorKey());
		}
	}
}
