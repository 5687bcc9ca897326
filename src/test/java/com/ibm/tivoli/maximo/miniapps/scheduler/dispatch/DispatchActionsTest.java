/*
 * Seeds, on a freshly started server, an approved work order and one assignment on it that waits
 * on the ELECT craft with two hours. Each test calls DispatchActions.updateActivity on that
 * assignment and then rereads the row to check the fields that were stored. The server is started
 * before and stopped after every test, so each test begins from the same seeded rows.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.FreshServer;
import psdi.server.MXServer;

/**
 * Dispatching moves a work order's assignment to another resource through the server's work order
 * service: a labor gets its dates and hours, a craft waits for a labor.
 */
public class DispatchActionsTest
{
	private UserInfo user;

	/**
	 * Must equal the ASSIGNMENTID set in start, or assignment() finds no row.
	 */
	private long assignmentId;

	@Before
	public void start() throws Exception
	{
		// The server must be up before getSystemUserInfo and getMboSet are called.
		FreshServer.start();
		user = MXServer.getMXServer().getSystemUserInfo();
		MboSetRemote wos = MXServer.getMXServer().getMboSet("WORKORDER", user);
		MboRemote wo = wos.add();
		wo.setValue("WONUM", "D1001");
		wo.setValue("SITEID", "BEDFORD");
		wo.setValue("ORGID", "EAGLENA");
		wo.setValue("STATUS", "APPR");
		// The work order is saved first so the assignment below can point to it by WONUM and
		// SITEID.
		wos.save();
		MboSetRemote as = MXServer.getMXServer().getMboSet("ASSIGNMENT", user);
		MboRemote a = as.add();
		a.setValue("ASSIGNMENTID", 501L);
		a.setValue("WONUM", "D1001");
		a.setValue("SITEID", "BEDFORD");
		a.setValue("ORGID", "EAGLENA");
		a.setValue("CRAFT", "ELECT");
		a.setValue("STATUS", "WAITASGN");
		a.setValue("LABORHRS", 2.0);
		as.save();
		assignmentId = 501L;
	}

	@After
	public void stop()
	{
		FreshServer.stop();
	}

	/**
	 * Reads the row again through a new set filtered on the id, so the assertions see what was
	 * saved and not the Mbo built in start. getMbo(0) is the first match.
	 */
	private MboRemote assignment() throws Exception
	{
		MboSetRemote as = MXServer.getMXServer().getMboSet("ASSIGNMENT", user);
		as.setWhere("assignmentid = " + assignmentId);
		return as.getMbo(0);
	}

	@Test
	public void assigningALaborSchedulesTheAssignment() throws Exception
	{
		Date start = new Date(1800000000000L);
		// The end is start plus 3 × 3,600,000 ms, so the test expects LABORHRS to become 3.0 in
		// place of the seeded 2.0.
		Date end = new Date(start.getTime() + 3 * 3600000L);
		// The arguments are the assignment id as a string, the resource type, the resource code,
		// start and end in epoch milliseconds, and the user. A null return means no warning.
		String warning = new DispatchActions().updateActivity(String.valueOf(assignmentId), "LABOR", "WILSON", start.getTime(), end.getTime(), user);
		assertNull(warning);
		MboRemote a = assignment();
		assertEquals("WILSON", a.getString("LABORCODE"));
		assertEquals("ASSIGNED", a.getString("STATUS"));
		assertEquals(start, a.getDate("SCHEDULEDATE"));
		assertEquals(3.0, a.getDouble("LABORHRS"), 1e-6);
		assertEquals(end, a.getDate("FINISHDATE"));
	}

	@Test
	public void aCraftLeavesTheAssignmentWaitingWithoutDates() throws Exception
	{
		Date start = new Date(1800000000000L);
		// Dispatches to a labor first, so the craft call has a LABORCODE and a SCHEDULEDATE to
		// clear.
		new DispatchActions().updateActivity(String.valueOf(assignmentId), "LABOR", "WILSON", start.getTime(), start.getTime() + 3600000L, user);
		// For a craft the end is passed as null. The test expects the labor and schedule date to
		// be cleared and the status to return to WAITASGN.
		new DispatchActions().updateActivity(String.valueOf(assignmentId), "CRAFT", "MECH", start.getTime(), null, user);
		MboRemote a = assignment();
		assertEquals("MECH", a.getString("CRAFT"));
		assertTrue(a.isNull("LABORCODE"));
		assertTrue(a.isNull("SCHEDULEDATE"));
		assertEquals("WAITASGN", a.getString("STATUS"));
	}
}
