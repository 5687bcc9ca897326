/*
 * Exercises inspection form status changes against a local speech stub and reads the results with
 * SQL. newForm starts the server, points the speech end point's URL at the given address, adds one
 * question and saves a draft audio-guided form, which the first two tests then activate. The audio
 * is written after changeFormStatus returns, so the first test polls the database; the third test
 * saves a revision and reads the revision flags.
 */
package psdi.app.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import local.stubs.SpeechStubServer;
import psdi.mbo.MboSetRemote;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/** Activating an audio-guided inspection form (maxobject INSPECTIONFORM) checks the WATSONTTS end point, then fills the
 * audio cache fields of the form and its questions from the speech server in the background. */
public class InspectionFormTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	private static Connection con() throws Exception {
		DBManager db = MXServer.getMXServer().getDBManager();
		return db.getConnection(db.getSystemConnectionKey());
	}

	private static InspectionForm newForm(String url) throws Exception {
		FreshServer.start();
		try (Statement s = con().createStatement()) {
			// Rewrites the URL property of the end point row, so speech calls go to the given
			// address.
			s.execute("update maxendpointdtl set value = '" + url + "' where endpointname = 'WATSONTTS' and property = 'URL'");
			// Question 1 belongs to form 1001 in org O1, the same number and org the form gets
			// below.
			s.execute("insert into inspquestion (inspquestionid, inspformnum, orgid, description, sequence, groupseq) values (1, '1001', 'O1', 'Is the seal dry?', 1, '1')");
		}
		MboSetRemote forms = MXServer.getMXServer().getMboSet("INSPECTIONFORM", MXServer.getMXServer().getSystemUserInfo());
		InspectionForm form = (InspectionForm) forms.add();
		form.setValue("inspformnum", "1001");
		form.setValue("orgid", "O1");
		form.setValue("name", "Pump");
		form.setValue("audioguided", true);
		// Saving leaves the new form in DRAFT.
		forms.save();
		assertEquals("DRAFT", form.getString("status"));
		return form;
	}

	@Test
	public void activatingAnAudioGuidedFormFillsItsAudioCache() throws Exception {
		// try-with-resources closes the stub after the checks.
		try (SpeechStubServer speech = new SpeechStubServer("apikey", "local")) {
			InspectionForm form = newForm(speech.getUrl());
			// Returns before the audio is written.
			form.changeFormStatus("ACTIVE");
			String formAudio = null;
			String questionAudio = null;
			// Polls up to 100 times, 100 ms apart (about 10 seconds), until the question audio is
			// present. The status must already be ACTIVE on every pass.
			for (int i = 0; i < 100 && questionAudio == null; i++) {
				Thread.sleep(100);
				try (Statement s = con().createStatement();
						ResultSet rs = s.executeQuery("select f.status, f.audiocacheform, q.audiocachequestion from inspectionform f, inspquestion q where q.inspformnum = f.inspformnum")) {
					rs.next();
					assertEquals("ACTIVE", rs.getString(1));
					byte[] q = rs.getBytes(3);
					if (q != null) {
						// The form audio is read in the same pass in which the question audio
						// first appears.
						formAudio = new String(rs.getBytes(2), StandardCharsets.UTF_8);
						questionAudio = new String(q, StandardCharsets.UTF_8);
					}
				}
			}
			// The stub's reply carries the voice and the spoken text: the form is announced by its
			// name, and the question by its number and description.
			assertEquals("AUDIO|en-US_AllisonVoice|Conduct inspection Pump", formAudio);
			assertEquals("AUDIO|en-US_AllisonVoice|Question 1 is ... Is the seal dry?", questionAudio);
		}
	}

	@Test
	public void anUnreachableSpeechServiceRefusesTheActivation() throws Exception {
		// Nothing listens on loopback port 1, so the end point check fails and the status does not
		// change.
		InspectionForm form = newForm("http://127.0.0.1:1/v1/synthesize");
		try {
			form.changeFormStatus("ACTIVE");
			fail();
		} catch (MXApplicationException expected) {
			// The error key, not the message text, identifies the failure.
			assertEquals("InvalidEndPoint", expected.getErrorKey());
		}
	}

	@Test
	public void savingARevisionAgainMarksItsOriginalAsRevised() throws Exception {
		FreshServer.start();
		try (Statement s = con().createStatement()) {
			// Form 1 is the active original, and form 2 is draft revision 1 pointing back to 1001.
			s.execute("insert into inspectionform (inspectionformid, inspformnum, name, orgid, status, revision) values (1, '1001', 'Pump', 'O1', 'ACTIVE', 0)");
			s.execute("insert into inspectionform (inspectionformid, inspformnum, name, orgid, status, revision, isrevision, originalformnum) values (2, '1001', 'Pump', 'O1', 'DRAFT', 1, 1, '1001')");
		}
		MboSetRemote forms = MXServer.getMXServer().getMboSet("INSPECTIONFORM", MXServer.getMXServer().getSystemUserInfo());
		forms.setWhere("inspectionformid = 2");
		forms.reset();
		// Any edit will do; saving the revision is what marks the original.
		forms.getMbo(0).setValue("description", "Second revision");
		forms.save();
		try (Statement s = con().createStatement();
				ResultSet rs = s.executeQuery("select inspectionformid, hasrevision from inspectionform order by inspectionformid")) {
			rs.next();
			// The original (id 1) now has hasrevision 1, while the revision itself stays at 0.
			assertEquals(1, rs.getInt(2));
			rs.next();
			assertEquals(0, rs.getInt(2));
		}
	}
}
