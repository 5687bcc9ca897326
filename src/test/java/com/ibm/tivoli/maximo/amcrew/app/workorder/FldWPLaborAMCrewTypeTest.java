/*
 * Checks the crew-type field on work-plan labor against rows seeded by SQL. An active type of the
 * labor's organization sets the display rate from the type's standard rate and sets the quantity
 * to 1. An inactive or unknown type is refused. With work group WG2 chosen, LINE9 is refused,
 * because its only crew, C1, belongs to WG1.
 */
package com.ibm.tivoli.maximo.amcrew.app.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXException;

/** The crew type of work-plan labor (shipped WPLABOR.AMCREWTYPE field class): an active crew type of the organization, of the chosen crew work group; it sets the rate. */
public class FldWPLaborAMCrewTypeTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	/**
	 * Each call opens a new set, so every case starts from the stored row and not from a row left
	 * changed by a refused value.
	 */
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
			// LINE9 is active with rate 55; OLD9 exists but is inactive with rate 40.
			s.execute("insert into amcrewt (amcrewtid, amcrewtype, orgid, status, standardrate) values (901, 'LINE9', 'O1', 'ACTIVE', 55)");
			s.execute("insert into amcrewt (amcrewtid, amcrewtype, orgid, status, standardrate) values (902, 'OLD9', 'O1', 'INACTIVE', 40)");
			s.execute("insert into amcrew (amcrewid, amcrew, amcrewtype, orgid, status, crewworkgroup) values (901, 'C1', 'LINE9', 'O1', 'ACTIVE', 'WG1')");
			s.execute("insert into wplabor (wplaboruid, wplaborid, wonum, orgid) values (901, 901, 'WO901', 'O1')");
		}
		MboRemote labor = labor(server);
		labor.setValue("AMCREWTYPE", "LINE9");
		// 55 is LINE9's standard rate, carried into the display rate.
		assertEquals(55, labor.getDouble("DISPLAYRATE"), 0);
		assertEquals(1, labor.getInt("QUANTITY"));

		// OLD9 fails for being inactive and NOSUCH for not existing; both must throw.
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
			// The group and key are joined with "#" so one comparison checks both.
			assertEquals("jobplan#invalidcrewtypeforworkgroup", expected.getErrorGroup() + "#" + expected.getErrorKey());
		}
	}
}
