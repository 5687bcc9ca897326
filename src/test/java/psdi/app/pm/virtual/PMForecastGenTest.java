/*
 * Tests the PM forecast run in the background, once started from the PMFORECASTGEN dialog set and
 * once through its job handler directly. Mail goes to a local MailSink. start() points the
 * server's SMTP settings at the sink's port and inserts one active PM, PM100 at site BEDFORD,
 * which both tests read. Because the work finishes on another thread, waitForMail polls the sink
 * before the mail assertions.
 */
package psdi.app.pm.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.server.MailSink;
import psdi.util.MaxType;

/** The PM forecast: the dialog set's background run and the background-job handler, each reporting by mail. */
public class PMForecastGenTest {
	/**
	 * Set by start(); it stays null when a test never reached start(), which stop() checks before
	 * closing.
	 */
	private MailSink sink;

	@After
	public void stop() throws Exception {
		FreshServer.stop();
		if (sink != null) {
			sink.close();
		}
	}

	private MXServer start() throws Exception {
		sink = new MailSink();
		// The sink must exist first, since its port goes into mail.smtp.port.
		MXServer server = FreshServer.start("mail.smtp.host=127.0.0.1", "mail.smtp.port=" + sink.getPort(), "mxe.adminEmail=admin@localhost");
		DBManager db = server.getDBManager();
		try (Statement s = db.getConnection(db.getSystemConnectionKey()).createStatement()) {
			s.execute("insert into pm (pmid, pmnum, siteid, status) values (1, 'PM100', 'BEDFORD', 'ACTIVE')");
		}
		return server;
	}

	private void waitForMail() throws InterruptedException {
		// Polls at most 100 times at 50 ms, about 5 seconds, and returns as soon as one message
		// arrives. It never fails by itself; the assertions that follow do.
		for (int i = 0; i < 100 && sink.getMessages().isEmpty(); i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void dialogRunsTheForecastInTheBackgroundAndMailsTheResult() throws Exception {
		MXServer server = start();
		MboRemote pm = server.getMboSet("PM", server.getSystemUserInfo()).getMbo(0);
		MboSetRemote dialog = pm.getMboSet("PMFORECASTGEN", "PMFORECASTGEN", "");
		MboRemote params = dialog.add();
		params.setValue("GENDURATION", 30);
		params.setValue("TOEMAILADDR", "planner@localhost");
		((PMForecastGenSet) dialog).execute();
		waitForMail();
		assertEquals(1, sink.getMessages().size());
		String mail = sink.getMessages().get(0);
		assertTrue(mail, mail.contains("To: planner@localhost"));
		assertTrue(mail, mail.contains("Subject: PM forecast finished"));
	}

	@Test
	public void jobHandlerKeepsItsMessagesUnderTheJobQueueNumber() throws Exception {
		MXServer server = start();
		HashMap<String, MaxType> params = new HashMap<String, MaxType>();
		params.put("GENDURATION", new MaxType(0, 30));
		params.put("TOEMAILADDR", new MaxType(0, "planner@localhost"));
		// Called directly on this thread with job queue number 77 and a where clause selecting
		// PM100. GENDURATION 30 and the recipient come in as MaxType values.
		new PMForecastGenAsyncJobHandler().asyncProcess(server, "PMFORECASTGENJOB", "77", "PM", server.getSystemUserInfo(), "pmnum = 'PM100'", params);

		List<String> rows = new ArrayList<String>();
		DBManager db = server.getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement();
				ResultSet rs = s.executeQuery("select jobname, msgtype, emailto, message from asyncjobmsg where jobqueuenum = '77' order by emailto")) {
			while (rs.next()) {
				rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4));
			}
		}
		// Two messages are kept under queue 77: the progress note with no recipient and the
		// finished note for the planner. Ordered by emailto, the test expects the row with a
		// recipient first.
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("PMFORECASTGENJOB|INFO|planner@localhost|PM forecast finished"));
		assertEquals("PMFORECASTGENJOB|INFO|null|Generating Forecast.", rows.get(1));
		waitForMail();
		assertTrue(sink.getMessages().get(0).contains("To: planner@localhost"));
	}
}
