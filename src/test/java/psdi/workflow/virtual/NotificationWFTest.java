/*
 * Starts a server for each test and drives the NOTIFICATIONWF set directly. The first test points
 * mail at a local MailSink and seeds a person's email, a workflow process, revision, instance and
 * assignment, and a locale variable. It then sends a notification about the assignment and checks
 * the single mail and the system user's locale afterwards. The second test seeds a communication
 * template with two recipients. It checks that setting TEMPLATEID fills the other fields and that
 * an unknown id is rejected.
 */
package psdi.workflow.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Statement;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.server.MailSink;
import psdi.util.MXApplicationException;
import psdi.workflow.WFAssignmentRemote;

/** The workflow notification dialog: a message to a person about an assignment, sent through a new communication template. */
public class NotificationWFTest {
	/**
	 * The sink is held in a field so stop can close it after the server.
	 */
	private MailSink sink;

	@After
	public void stop() throws Exception {
		FreshServer.stop();
		// Only the first test opens a sink, so the field can be null here.
		if (sink != null) {
			sink.close();
		}
	}

	@Test
	public void mailsThePersonFromTheWorkflowAdminAndRestoresTheUsersLocale() throws Exception {
		sink = new MailSink();
		// The SMTP settings send mail to the sink's local port. mxe.workflow.admin is the address
		// the mail is expected to come from.
		MXServer server = FreshServer.start("mail.smtp.host=127.0.0.1", "mail.smtp.port=" + sink.getPort(), "mxe.workflow.admin=wfadmin@localhost");
		DBManager db = server.getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			s.execute("insert into email (personid, emailaddress) values ('WILSON', 'wilson@localhost')");
			s.execute("insert into wfprocess (wfprocessid, processname, objectname, processrev) values (1, 'ASSETWF', 'ASSET', 1)");
			s.execute("insert into wfrevision (mainprocess, revision, processname, processrev) values ('ASSETWF', 1, 'ASSETWF', 1)");
			// The instance's wfid 5 matches the assignment's wfid, and assigncode WILSON is the
			// person whose email row gives the To address.
			s.execute("insert into wfinstance (wfinstanceid, wfid, processname, revision) values (1, 5, 'ASSETWF', 1)");
			s.execute("insert into wfassignment (wfassignmentid, wfid, assigncode, processname) values (1, 5, 'WILSON', 'ASSETWF')");
			// The fr_FR value sets up the locale case that the last assert checks: the system
			// user's locale must be unchanged after sending.
			s.execute("insert into maxvars (varname, varvalue) values ('BMXWFLOCALE', 'fr_FR')");
		}
		UserInfo ui = server.getSystemUserInfo();
		// The locale is captured before anything is sent so it can be compared at the end.
		Locale before = ui.getLocale();
		WFAssignmentRemote assignment = (WFAssignmentRemote) server.getMboSet("WFASSIGNMENT", ui).getMbo(0);
		NotificationWF notification = (NotificationWF) server.getMboSet("NOTIFICATIONWF", ui).add();
		notification.setValue("SENDTO", "WILSON");
		notification.setValue("SUBJECT", "Asset 1001 needs approval");
		notification.setValue("MESSAGE", "Please approve.");
		notification.sendNotification(assignment);

		// Exactly one message reaches the sink, and the checks search its raw text for the headers
		// and the body.
		assertEquals(1, sink.getMessages().size());
		String mail = sink.getMessages().get(0);
		assertTrue(mail, mail.contains("From: wfadmin@localhost"));
		assertTrue(mail, mail.contains("To: wilson@localhost"));
		assertTrue(mail, mail.contains("Subject: Asset 1001 needs approval"));
		assertTrue(mail, mail.contains("Please approve."));
		assertEquals(before, ui.getLocale());
	}

	/** Choosing a communication template (NOTIFICATIONWF.TEMPLATEID, field class FldTempTemplateID) fills the recipients,
	 * subject and message from it; an unknown template is refused. */
	@Test
	public void templateFillsRecipientsSubjectAndMessage() throws Exception {
		MXServer server = FreshServer.start();
		DBManager db = server.getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			s.execute("insert into commtemplate (commtemplateid, templateid, subject, message) values (1, 'APPROVE', 'Approval needed', 'Please approve.')");
			s.execute("insert into commtmpltsendto (commtmpltsendtoid, templateid, type, sendtovalue) values (1, 'APPROVE', 'PERSON', 'WILSON')");
			s.execute("insert into commtmpltsendto (commtmpltsendtoid, templateid, type, sendtovalue) values (2, 'APPROVE', 'ROLE', 'SUPERVISOR')");
		}
		MboRemote notification = server.getMboSet("NOTIFICATIONWF", server.getSystemUserInfo()).add();
		notification.setValue("TEMPLATEID", "APPROVE");
		// The recipients come from both commtmpltsendto rows, joined by a comma and a space.
		// SUPERVISOR comes before WILSON, which is not the order of the row ids.
		assertEquals("SUPERVISOR, WILSON", notification.getString("SENDTO"));
		assertEquals("Approval needed", notification.getString("SUBJECT"));
		assertEquals("Please approve.", notification.getString("MESSAGE"));
		try {
			notification.setValue("TEMPLATEID", "NOSUCH");
			fail("unknown template accepted");
		} catch (MXApplicationException e) {
			assertEquals("NotValidTemplateID", e.getErrorKey());
		}
	}
}
