/*
 * Builds a fixed situation for tomorrow and reads back the crews the assign-crew dialog offers.
 * The @Before method starts the server and inserts four crews, two day-shift work periods, one
 * sick and one overtime modification, and an 8-hour assignment for PUMPS. availableCrews opens the
 * dialog on assignment 1, sets the date range to tomorrow along with the assigned flag, and
 * collects the crew names. Worked out, PIPES has 8 minus 8 sick hours, which is 0. NIGHT has no
 * period but gains 4 overtime hours. OTHERORG is in organization O2, and PUMPS keeps 8 hours only
 * when assigned is set.
 */
package com.ibm.tivoli.maximo.amcrew.app.workorder.virtual;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXFormat;

/** The assign-crew dialog lists the crews of the assignment's organization that still have working hours in the dialog's
 * date range: working periods of the crew's calendar and shift, less non-working and plus working modifications, and, unless
 * "assigned" is set, less the hours already assigned. */
public class AssignCrewSetTest {
	/**
	 * Midnight of the day after the server's date, taken from the server's clock so it matches the
	 * days the server counts.
	 */
	private Date tomorrow;

	@After
	public void stop() {
		FreshServer.stop();
	}

	private static Connection con() throws Exception {
		DBManager db = MXServer.getMXServer().getDBManager();
		return db.getConnection(db.getSystemConnectionKey());
	}

	@Before
	public void crews() throws Exception {
		FreshServer.start();
		Calendar c = Calendar.getInstance();
		// getDateOnly drops the time of day, so the timestamp equals workdate values stored at
		// midnight.
		c.setTime(MXFormat.getDateOnly(MXServer.getMXServer().getDate()));
		c.add(Calendar.DATE, 1);
		tomorrow = c.getTime();
		Timestamp t = new Timestamp(tomorrow.getTime());
		try (Statement s = con().createStatement()) {
			// SICK is filed under NON-WORK and OVERTIME under WORK, and this decides whether a
			// modification subtracts or adds hours.
			s.execute("insert into synonymdomain (domainid, maxvalue, value) values ('RSNCODE', 'NON-WORK', 'SICK')");
			s.execute("insert into synonymdomain (domainid, maxvalue, value) values ('RSNCODE', 'WORK', 'OVERTIME')");
			// PUMPS, PIPES and NIGHT share calendar CAL; only NIGHT uses the NIGHT shift, which
			// gets no work period below.
			s.execute("insert into amcrew (amcrewid, amcrew, orgid, calnum, shiftnum) values (1, 'PUMPS', 'O1', 'CAL', 'DAY')");
			s.execute("insert into amcrew (amcrewid, amcrew, orgid, calnum, shiftnum) values (2, 'PIPES', 'O1', 'CAL', 'DAY')");
			s.execute("insert into amcrew (amcrewid, amcrew, orgid, calnum, shiftnum) values (3, 'NIGHT', 'O1', 'CAL', 'NIGHT')");
			s.execute("insert into amcrew (amcrewid, amcrew, orgid, calnum, shiftnum) values (4, 'OTHERORG', 'O2', 'CAL', 'DAY')");
			// Assignment 1 owns the dialog; its organization O1 limits the listed crews.
			s.execute("insert into assignment (assignmentid, wonum, siteid, orgid, laborhrs) values (1, 'W1', 'S1', 'O1', 8)");
		}
		// FreshServer.sql binds the timestamp as a parameter, so the workdate holds the exact
		// midnight value.
		FreshServer.sql("insert into workperiod (calnum, shiftnum, orgid, workdate, workhours) values ('CAL', 'DAY', 'O1', ?, 8)", t);
		FreshServer.sql("insert into workperiod (calnum, shiftnum, orgid, workdate, workhours) values ('CAL', 'DAY', 'O2', ?, 8)", t);
		// PIPES is off sick all day; NIGHT has no working period but works overtime
		FreshServer.sql("insert into amcrewmodavail (amcrewmodavailid, amcrew, orgid, reasoncode, workdate, workhours) values (1, 'PIPES', 'O1', 'SICK', ?, 8)", t);
		// NIGHT's only hours come from this 4-hour overtime row.
		FreshServer.sql("insert into amcrewmodavail (amcrewmodavailid, amcrew, orgid, reasoncode, workdate, workhours) values (2, 'NIGHT', 'O1', 'OVERTIME', ?, 4)", t);
		// PUMPS already has 8 hours assigned tomorrow
		FreshServer.sql("insert into assignment (assignmentid, wonum, siteid, orgid, amcrew, laborhrs, workdate) values (2, 'W2', 'S1', 'O1', 'PUMPS', 8, ?)", t);
	}

	private List<String> availableCrews(boolean assigned) throws Exception {
		MboSetRemote assignments = MXServer.getMXServer().getMboSet("ASSIGNMENT", MXServer.getMXServer().getSystemUserInfo());
		assignments.setWhere("assignmentid = 1");
		MboRemote assignment = assignments.getMbo(0);
		// The cast gives access to getCrewSet, which returns the computed list of crews.
		AssignCrewSetRemote dialog = (AssignCrewSetRemote) assignment.getMboSet("ASSIGNCREW", "ASSIGNCREW");
		MboRemote row = dialog.add();
		row.setValue("fromdate", tomorrow, 11L);
		row.setValue("todate", tomorrow, 11L);
		row.setValue("assigned", assigned, 11L);
		List<String> crews = new ArrayList<String>();
		MboSetRemote crewSet = dialog.getCrewSet();
		// getMbo returns null past the last row, which ends the loop.
		for (int i = 0; crewSet.getMbo(i) != null; i++) {
			crews.add(crewSet.getMbo(i).getString("amcrew"));
		}
		// Sorting makes the comparison independent of the set's row order.
		java.util.Collections.sort(crews);
		return crews;
	}

	@Test
	public void crewsWithWorkingHoursLeftInTheRangeAreListed() throws Exception {
		// With assigned set, PUMPS keeps its 8 period hours and NIGHT its 4 overtime hours, while
		// PIPES nets 0 and OTHERORG is in another organization.
		assertEquals(java.util.Arrays.asList("NIGHT", "PUMPS"), availableCrews(true));
	}

	@Test
	public void hoursAlreadyAssignedAreSubtractedUnlessAssignedIsSet() throws Exception {
		// Subtracting PUMPS's 8 assigned hours from its 8 available leaves 0, so only NIGHT
		// remains.
		assertEquals(java.util.Arrays.asList("NIGHT"), availableCrews(false));
	}
}
