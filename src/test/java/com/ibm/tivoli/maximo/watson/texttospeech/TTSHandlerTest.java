/*
 * Checks that InspectionAudioUtil.translate speaks text through the WATSONTTS end point, using
 * SpeechStubServer as a local speech service. Each test starts a fresh server, points the end
 * point's URL and PASSWORD at the stub with pointAt, calls translate and checks the returned bytes
 * or the error. stop shuts the server down after each test.
 */
package com.ibm.tivoli.maximo.watson.texttospeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import local.stubs.SpeechStubServer;
import psdi.app.inspection.InspectionAudioUtil;
import psdi.server.DBManager;
import psdi.server.FreshServer;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;

/** Text to speech through the WATSONTTS end point against a local speech server. */
public class TTSHandlerTest {

	@After
	public void stop() {
		FreshServer.stop();
	}

	/**
	 * Both values are spliced into the SQL text, so they must not contain a single quote.
	 */
	private static void pointAt(String url, String password) throws Exception {
		DBManager db = MXServer.getMXServer().getDBManager();
		Connection con = db.getConnection(db.getSystemConnectionKey());
		try (Statement s = con.createStatement()) {
			s.execute("update maxendpointdtl set value = '" + url + "' where endpointname = 'WATSONTTS' and property = 'URL'");
			s.execute("update maxendpointdtl set value = '" + password + "' where endpointname = 'WATSONTTS' and property = 'PASSWORD'");
		}
	}

	/**
	 * The stub returns AUDIO, the voice and the text joined by |. DE selects the de-DE_BirgitVoice
	 * voice, and one translate makes exactly one request.
	 */
	@Test
	public void translateGivesTheAudioOfTheTextInTheLanguagesVoice() throws Exception {
		FreshServer.start();
		try (SpeechStubServer speech = new SpeechStubServer("apikey", "local")) {
			pointAt(speech.getUrl(), "local");
			byte[] audio = InspectionAudioUtil.translate("DE", "Conduct inspection Pump", "INSPECTIONFORM", "1");
			assertEquals("AUDIO|de-DE_BirgitVoice|Conduct inspection Pump", new String(audio, StandardCharsets.UTF_8));
			assertEquals(1, speech.getCallCount());
		}
	}

	/**
	 * The umlauts come back unchanged when the bytes are decoded as UTF-8.
	 */
	@Test
	public void textWithUmlautsIsSpokenAsWritten() throws Exception {
		FreshServer.start();
		try (SpeechStubServer speech = new SpeechStubServer("apikey", "local")) {
			pointAt(speech.getUrl(), "local");
			byte[] audio = InspectionAudioUtil.translate("DE", "Ölstand der Pumpe prüfen", "INSPECTIONFORM", "1");
			assertEquals("AUDIO|de-DE_BirgitVoice|Ölstand der Pumpe prüfen", new String(audio, StandardCharsets.UTF_8));
		}
	}

	@Test
	public void refusedCredentialsAreAnError() throws Exception {
		FreshServer.start();
		try (SpeechStubServer speech = new SpeechStubServer("apikey", "local")) {
			// A password the stub does not accept makes translate throw MXApplicationException
			// with the key configure. If no exception occurs, fail() throws an AssertionError,
			// which the catch does not take, so the test fails.
			pointAt(speech.getUrl(), "wrong");
			InspectionAudioUtil.translate("EN", "x", "INSPECTIONFORM", "1");
			fail();
		} catch (MXApplicationException expected) {
			assertEquals("configure", expected.getErrorKey());
		}
	}
}
