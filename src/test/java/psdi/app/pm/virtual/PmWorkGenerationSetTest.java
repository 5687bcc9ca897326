/*
 * Tests the PMWORKGEN dialog. With ASYNC set, executing it on selected PMs generates work in the
 * background and mails the outcome to every address in TOEMAILADDR. Without an SMTP host in the
 * properties, the run is refused up front. The mail path uses a local MailSink on its own port.
 * The refusal path restarts the server from the shipped properties with mail.smtp.host removed.
 */
package psdi.app.pm.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.server.MailSink;
import psdi.util.MXApplicationException;

/** The PM work-generation dialog: the selected PMs go by their keys to the PM service in the background, the result by mail. */
public class PmWorkGenerationSetTest {
	private MailSink sink;

	@After
	public void stop() throws Exception {
		FreshServer.stop();
		if (sink != null) {
			sink.close();
		}
	}

	/**
	 * Adds a dialog record from the PM's PMWORKGEN set with frequency use, a lead time of 7 and
	 * background mode; the two recipients are one comma-separated string.
	 */
	private static MboRemote params(MboRemote pm) throws Exception {
		MboRemote params = pm.getMboSet("PMWORKGEN", "PMWORKGEN", "").add();
		params.setValue("USEFREQUENCY", true);
		params.setValue("LEADTIME", 7);
		params.setValue("ASYNC", true);
		params.setValue("TOEMAILADDR", "planner@localhost,lead@localhost");
		return params;
	}

	@Test
	public void selectedPMsGenerateInTheBackgroundAndTheResultIsMailed() throws Exception {
		sink = new MailSink();
		MXServer server = FreshServer.start("mail.smtp.host=127.0.0.1", "mail.smtp.port=" + sink.getPort(), "mxe.adminEmail=admin@localhost");
		DBManager db = server.getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			s.execute("insert into pm (pmid, pmnum, siteid, status) values (1, 'PM100', 'BEDFORD', 'ACTIVE')");
		}
		MboSetRemote pms = server.getMboSet("PM", server.getSystemUserInfo());
		// Selects every PM in the set, here only PM100, so the dialog has keys to hand on.
		pms.selectAll();
		MboRemote pm = pms.getMbo(0);
		((PmWorkGenerationSetRemote) params(pm).getThisMboSet()).execute(pm);
		for (int i = 0; i < 100 && sink.getMessages().isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(1, sink.getMessages().size());
		String mail = sink.getMessages().get(0);
		// The comma-separated input comes back in the To header as two addresses joined by a comma
		// and a space.
		assertTrue(mail, mail.contains("To: planner@localhost, lead@localhost"));
		assertTrue(mail, mail.contains("Subject: Work orders generated for site BEDFORD"));
		assertTrue(mail, mail.contains("PM work order generation finished"));
	}

	@Test
	public void backgroundGenerationIsRefusedWithoutAMailServer() throws Exception {
		// This server is stopped again before MXServer.start runs on the edited shipped
		// properties, which lack mail.smtp.host but keep an admin address.
		FreshServer.start();
		java.util.Properties p = FreshServer.shippedProperties(); // the shipped settings without a mail server
		p.remove("mail.smtp.host");
		p.setProperty("mxe.adminEmail", "admin@localhost");
		FreshServer.stop();
		MXServer.start(p);
		MXServer server = MXServer.getMXServer();
		DBManager db = server.getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			s.execute("insert into pm (pmid, pmnum, siteid) values (1, 'PM100', 'BEDFORD')");
		}
		MboRemote pm = server.getMboSet("PM", server.getSystemUserInfo()).getMbo(0);
		try {
			((PmWorkGenerationSetRemote) params(pm).getThisMboSet()).execute();
			fail();
		} catch (MXApplicationException e) {
			assertEquals("MailServerMissing", e.getErrorKey());
		}
	}
}
