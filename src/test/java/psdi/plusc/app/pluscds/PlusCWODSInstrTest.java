/*
 * Tests that saving a work order through the business-object layer updates its data sheet
 * instrument row. The first test seeds a work order, its data sheet, one instrument and four
 * points over JDBC. It then loads the instrument through the work order's relationships, changes
 * one point reading, saves, and reads the instrument row back. The second test checks that saving
 * an instrument with only part of a guard band is refused with the IncompleteGBData error key.
 * Each test starts the server on a freshly deleted database through start(), and stop() shuts it
 * down afterwards, so no rows carry over between tests.
 */
package psdi.plusc.app.pluscds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/** Saving a work order's data sheet instrument (maxobject PLUSCWODSINSTR) counts its calibration points with errors and
 * sets its as-found/as-left status from its function checks. */
public class PlusCWODSInstrTest {

	/**
	 * FreshServer.start also stops a running server, so this mainly releases the server after the
	 * last test in the class.
	 */
	@After
	public void stop() {
		FreshServer.stop();
	}

	/**
	 * Six values in the order wonum, siteid, orgid, dsplannum, revisionnum, instrseq, so every
	 * insert lists those six columns right after its id column.
	 */
	private static final String KEY = "'W1', 'S1', 'O1', 'DS1', 1, 1";

	/**
	 * Returns the server's system connection, which is used both to seed rows before the business
	 * objects load them and to read the saved results back.
	 */
	private static Connection start() throws Exception {
		FreshServer.start();
		DBManager db = MXServer.getMXServer().getDBManager();
		return db.getConnection(db.getSystemConnectionKey());
	}

	@Test
	public void savingTheInstrumentCountsPointErrorsAndSetsItsStatusFromTheFunctionChecks() throws Exception {
		Connection con = start();
		// p ends its column list at instrseq and the caller appends the rest. e is appended only
		// for the two calibration points: it adds the eight as-found and as-left error columns, so
		// those inserts end with eight zero values.
		String p = "insert into pluscwodspoint (pluscwodspointid, wonum, siteid, orgid, dsplannum, revisionnum, instrseq, ";
		String e = ", asfounderror1, asfounderror2, asfounderror3, asfounderror4, aslefterror1, aslefterror2, aslefterror3, aslefterror4) values (";
		try (Statement s = con.createStatement()) {
			s.execute("insert into workorder (workorderid, wonum, siteid, orgid, status) values (1, 'W1', 'S1', 'O1', 'INPRG')");
			s.execute("insert into pluscwods (pluscwodsid, wonum, siteid, orgid, dsplannum, revisionnum, wodsnum) values (1, 'W1', 'S1', 'O1', 'DS1', 1, 1)");
			s.execute("insert into pluscwodsinstr (pluscwodsinstrid, wonum, siteid, orgid, dsplannum, revisionnum, instrseq, calpoint, calfunction) values (1, " + KEY + ", 1, 1)");
			// Points 1 and 2, both with calpoint 1 and every error zero, so neither counts as an
			// error before the edit below.
			s.execute(p + "point, calpoint" + e + "1, " + KEY + ", 1, 1, 0, 0, 0, 0, 0, 0, 0, 0)");
			s.execute(p + "point, calpoint" + e + "2, " + KEY + ", 2, 1, 0, 0, 0, 0, 0, 0, 0, 0)");
			// Row 3 passes as-found and as-left; row 4 fails as-found but passes as-left. This
			// gives an as-found FAIL and an as-left PASS before any point is considered.
			s.execute(p + "calfunction, asfoundpass, asleftpass) values (3, " + KEY + ", 1, 1, 1)");
			s.execute(p + "calfunction, asfoundfail, asleftpass) values (4, " + KEY + ", 1, 1, 1)");
		}
		// Each getMbo(0) relies on the single row seeded per table; going down from the work order
		// lets the save of wos at the end include the changed point and instrument.
		MboSetRemote wos = MXServer.getMXServer().getMboSet("WORKORDER", MXServer.getMXServer().getSystemUserInfo());
		MboRemote ds = wos.getMbo(0).getMboSet("PLUSCWODS").getMbo(0);
		PlusCWODSInstr instr = (PlusCWODSInstr) ds.getMboSet("PLUSCWODSINSTR").getMbo(0);
		instr.setReadOnlyFields(); // as loading does: the work order statuses it compares with (COMP, CLOSE) are in WOSTATUS
		MboSetRemote points = instr.getMboSet("PLUSCWODSINSTRPOINTS");
		// setOrderBy takes effect only when reset re-queries the set, so getMbo(1) picks by point
		// order rather than load order.
		points.setOrderBy("point");
		points.reset();
		// the reading entered on the second point is off; the point's field classes tell the instrument
		points.getMbo(1).setValue("asfounderror1", "0.25");
		// Marks the instrument as having a changed child, since none of its own fields are set in
		// this test.
		instr.childHasChanged();
		wos.save();
		try (Statement s = con.createStatement();
				ResultSet rs = s.executeQuery("select asfoundcalstatus, asleftcalstatus, asfounderror, aslefterror from pluscwodsinstr")) {
			rs.next();
			// As-left stays PASS with a count of 0, because no as-left value was changed and both
			// checks passed as-left.
			assertEquals("FAIL", rs.getString(1));
			assertEquals("PASS", rs.getString(2));
			assertEquals(2, rs.getInt(3)); // one point with an error, one failed function check
			assertEquals(0, rs.getInt(4));
		}
	}

	@Test
	public void aGuardBandWithoutItsUpperValueAndDirectionIsRefused() throws Exception {
		Connection con = start();
		try (Statement s = con.createStatement()) {
			// Only the key columns are filled; the set below is opened directly on PLUSCWODSINSTR,
			// not through a work order.
			s.execute("insert into pluscwodsinstr (pluscwodsinstrid, wonum, siteid, orgid, dsplannum, revisionnum, instrseq) values (1, " + KEY + ")");
		}
		MboSetRemote instrs = MXServer.getMXServer().getMboSet("PLUSCWODSINSTR", MXServer.getMXServer().getSystemUserInfo());
		// Only the lower guard band value is given. The refusal comes at save and not at setValue,
		// so the try wraps save, and fail() catches a save that went through.
		instrs.getMbo(0).setValue("gbfrom1_np", "2");
		try {
			instrs.save();
			fail();
		} catch (MXApplicationException expected) {
			assertEquals("IncompleteGBData", expected.getErrorKey());
		}
	}
}
