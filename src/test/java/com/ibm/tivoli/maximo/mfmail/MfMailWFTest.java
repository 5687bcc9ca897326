/*
 * Drives the workflow e-mail actions end to end against an in-memory server and a local SMTP sink.
 * start seeds a work order with one active assignment, its node, action and template. runAction
 * executes a named ACTION record on the first matching record, and the tests read the sent mail
 * and the tables back. The reply test sends first, then feeds an edited copy of that mail back as
 * an inbound communication.
 */
package com.ibm.tivoli.maximo.mfmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.common.action.Action;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.server.MailSink;

/** Workflow e-mail: the send action (ACTION MFMAILSEND, a CUSTOM action naming MfMailWFSender) mails an assignment's
 * choices and values to its assignee through the local mail sink and files the tracking entry and communication log;
 * the receive action (MFMAILRECV, MfMailWFHandler) completes the assignment from the assignee's reply. */
public class MfMailWFTest {
	/**
	 * Collects the mails sent during a test; it is created in start and closed after the server
	 * stops.
	 */
	private MailSink sink;

	@After
	public void stop() throws Exception {
		FreshServer.stop();
		if (sink != null) {
			sink.close();
		}
	}

	/**
	 * Adds the mbo schema and seed scripts only when the shipped script list lacks them, and
	 * points SMTP at the sink. The administrator address set here is where the mail for an
	 * unconfigured node goes. The returned statement stays open for the tests' own queries.
	 */
	private Statement start() throws Exception {
		sink = new MailSink();
		String scripts = FreshServer.shippedProperties().getProperty("mxe.db.scripts");
		if (!scripts.contains("mbo-schema")) {
			scripts += ",db/mbo-schema.sql,db/mbo-seed.sql";
		}
		FreshServer.start("mxe.db.scripts=" + scripts, "mail.smtp.host=127.0.0.1", "mail.smtp.port=" + sink.getPort(), "mxe.adminEmail=admin@localhost");
		DBManager db = MXServer.getMXServer().getDBManager();
		Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement();
		// Relationship from WORKORDER to its communication log entries by owner table and id.
		s.execute("insert into maxrelationship (parent, name, child, whereclause) values ('WORKORDER', 'COMMLOG', 'COMMLOG', 'ownertable = ''WORKORDER'' and ownerid = :workorderid')");
		s.execute("insert into person (personid, displayname) values ('P1', 'Pat One')");
		s.execute("insert into email (personid, emailaddress, isprimary) values ('P1', 'pat@localhost', 1)");
		s.execute("insert into maxuser (userid, loginid, personid, status) values ('PAT', 'pat', 'P1', 'ACTIVE')");
		s.execute("insert into workorder (workorderid, wonum, description, status, siteid) values (1, 'W1', 'Pump seal', 'WAPPR', 'S1')");
		s.execute("insert into wfinstance (wfinstanceid, wfid, processname, revision, ownertable, ownerid) values (10, 10, 'WOAPPR', 1, 'WORKORDER', 1)");
		// Assignment 1 goes to P1, whose primary e-mail is pat@localhost, at node 2 and names
		// template MFWF.
		s.execute("insert into wfassignment (wfassignmentid, wfid, assigncode, processname, processrev, nodeid, emailnotification, templateid, assignstatus)"
				+ " values (1, 10, 'P1', 'WOAPPR', 1, 2, 0, 'MFWF', 'ACTIVE')");
		s.execute("insert into wfnode (wfnodeid, processname, processrev, nodeid, title) values (1, 'WOAPPR', 1, 2, 'Approve WO')");
		s.execute("insert into wfaction (wfactionid, processname, processrev, ownernodeid, membernodeid, ispositive, instruction) values (1, 'WOAPPR', 1, 2, 3, 1, 'Approve it')");
		// In the sent mail the subject's @@MAILKEY@@ comes out as WF-MAIL, and @@SELECTIONLIST@@
		// expands into the reply block with the numbered choices and attribute values.
		s.execute("insert into commtemplate (commtemplateid, templateid, subject, message, sendfrom) values (1, 'MFWF', 'Approve @@MAILKEY@@', 'Choose:<br>@@SELECTIONLIST@@@@OBJID@@', 'wf@localhost')");
		return s;
	}

	private void runAction() throws Exception {
		runAction("MFMAILSEND", "WFASSIGNMENT", "wfassignmentid = 1");
	}

	/**
	 * Restricts the target object to the where clause, finds the ACTION record by name and
	 * executes it on the first target.
	 */
	private void runAction(String action, String object, String where) throws Exception {
		MXServer server = MXServer.getMXServer();
		MboSetRemote targets = server.getMboSet(object, server.getSystemUserInfo());
		targets.setWhere(where);
		MboSetRemote actions = server.getMboSet("ACTION", server.getSystemUserInfo());
		actions.setWhere("action = '" + action + "'");
		((Action) actions.getMbo(0)).executeAction(targets.getMbo(0));
	}

	/**
	 * Two choices for node 2 of WOAPPR on WORKORDER. Value 1 maps to action 1 with no description
	 * and lists WONUM and DESCRIPTION; value 2 maps to action 11 as Reject. The sent mail shows
	 * choice 1 as 'Approve it', the instruction of wfaction 1.
	 */
	private static void configureNode(Statement s) throws Exception {
		s.execute("insert into mfmailwf (mfmailwfid, mboname, wfname, wfnode, value, action, description, attributes) values (1, 'WORKORDER', 'WOAPPR', 2, 1, 1, null, 'WONUM,DESCRIPTION')");
		s.execute("insert into mfmailwf (mfmailwfid, mboname, wfname, wfnode, value, action, description, attributes) values (2, 'WORKORDER', 'WOAPPR', 2, 2, 11, 'Reject', null)");
	}

	@Test
	public void mailsTheAssignmentsChoicesAndValuesToTheAssignee() throws Exception {
		Statement s = start();
		configureNode(s);
		runAction();

		assertEquals(1, sink.getMessages().size());
		String mail = sink.getMessages().get(0);
		assertTrue(mail, mail.contains("To: pat@localhost\n"));
		assertTrue(mail, mail.contains("Subject: Approve WF-MAIL\n"));
		assertTrue(mail, mail.contains("Choose:<br>#MAXIMO_EMAIL_BEGIN<br>LSNR_ROUTE_ACTION=<br>> Reply to this e-mail: write the number"));
		assertTrue(mail, mail.contains("<br>> 1 - Approve it<br>> 2 - Reject<br>;<br>WONUM=W1<br>;<br>DESCRIPTION=Pump seal<br>;<br>"));
		assertTrue(mail, mail.contains("WFASSIGNMENTID=1"));
		// The tracking entry is found by assignment, object and unique id. It has status 1 after
		// sending, its security string is echoed as LSNRIDVALUE in the mail, and the assignee is
		// the expected sender.
		ResultSet rs = s.executeQuery("select mailstatus, secstring, expectedfrom from mfmailtrack where assignid = 1 and mboname = 'WORKORDER' and uniqueuid = 1");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		assertTrue(mail, mail.contains("LSNRIDVALUE=" + rs.getString(2)));
		assertEquals("pat@localhost", rs.getString(3));
		rs = s.executeQuery("select sendto from commlog where ownertable = 'WORKORDER' and ownerid = 1");
		assertTrue(rs.next());
		assertEquals("pat@localhost", rs.getString(1));
	}

	@Test
	public void noConfigurationForTheNodeMailsTheAdministratorInstead() throws Exception {
		Statement s = start();
		// With no mfmailwf rows for the node, the mail goes to the administrator with noCtrlWFSD
		// and no tracking entry is filed.
		runAction();

		assertEquals(1, sink.getMessages().size());
		String mail = sink.getMessages().get(0);
		assertTrue(mail, mail.contains("To: admin@localhost\n"));
		assertTrue(mail, mail.contains("noCtrlWFSD"));
		assertFalse(s.executeQuery("select 1 from mfmailtrack").next());
	}

	@Test
	public void replyWithAChoiceCompletesTheAssignment() throws Exception {
		Statement s = start();
		configureNode(s);
		s.execute("insert into wftask (wftaskid, processname, processrev, nodeid, firstcomplete) values (1, 'WOAPPR', 1, 2, 0)");
		runAction();
		String sent = sink.getMessages().get(0);
		// The reply is the sent body after the blank line that ends the headers, with choice 1 and
		// the memo 'looks fine' typed after LSNR_ROUTE_ACTION=; the tracking markers stay as sent.
		String reply = sent.substring(sent.indexOf("\n\n") + 2).replace("LSNR_ROUTE_ACTION=<br>", "LSNR_ROUTE_ACTION=1 looks fine<br>");
		try (java.sql.PreparedStatement ps = s.getConnection().prepareStatement(
				"insert into inboundcomm (inboundcommid, personid, sendfrom, senddate, subject, msgbody, status) values (2, 'P1', 'pat@localhost', current_timestamp, 'RE: Approve WF-MAIL', ?, 'NEW')")) {
			ps.setString(1, reply);
			ps.executeUpdate();
		}
		// Receiving completes the assignment with the text after the number as memo, moves the
		// tracking status to 3, marks the inbound record COMPLETE and logs one inbound
		// communication.
		runAction("MFMAILRECV", "INBOUNDCOMM", "inboundcommid = 2");

		ResultSet rs = s.executeQuery("select assignstatus from wfassignment where wfassignmentid = 1");
		rs.next();
		assertEquals("COMPLETE", rs.getString(1));
		rs = s.executeQuery("select memo from wftransaction where wfid = 10");
		assertTrue(rs.next());
		assertEquals("looks fine", rs.getString(1));
		rs = s.executeQuery("select mailstatus from mfmailtrack where assignid = 1");
		rs.next();
		assertEquals(3, rs.getInt(1));
		rs = s.executeQuery("select status from inboundcomm where inboundcommid = 2");
		rs.next();
		assertEquals("COMPLETE", rs.getString(1));
		rs = s.executeQuery("select count(*) from commlog where inbound = 1 and ownertable = 'WORKORDER' and ownerid = 1");
		rs.next();
		assertEquals(1, rs.getInt(1));
	}
}
