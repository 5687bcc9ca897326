/*
 * Tests MapWebUtils on coordinate strings as typed (sign before or after, comma or dot, blanks)
 * and their localization by language. It also covers HTML-escaped JSON parameters and writing a
 * response body in a chosen character encoding through a mocked servlet response.
 */
package com.ibm.tivoli.maximo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/** Coordinate strings as users type them, and JSON parameters as the map page sends them. */
public class MapWebUtilsTest {

	private final MapWebUtils utils = new MapWebUtils();

	@Test
	public void coordinatesAreParsedWhateverTheSeparatorAndSignPlace() {
		// A trailing minus is taken as the sign and a comma as the decimal point; empty or
		// non-numeric text gives null instead of throwing.
		assertEquals(-12.5, utils.handlerStringCoords("12.5-"), 0);
		assertEquals(1.5, utils.handlerStringCoords("1,5"), 0);
		assertEquals(-43.25, utils.handlerStringCoords(" -43.25 "), 0);
		assertNull(utils.handlerStringCoords(""));
		assertNull(utils.handlerStringCoords("north"));
	}

	@Test
	public void coordinatesTakeTheLanguagesDecimalSeparatorAndSignPlace() {
		// The two-argument form answers text: French gets a comma, English a dot, and Arabic moves
		// the minus sign after the number.
		assertEquals("180,38", utils.handlerStringCoords("180.38", "fr"));
		assertEquals("180.38", utils.handlerStringCoords("180,38", "en"));
		assertEquals("-12.5", utils.handlerStringCoords("12.5-", "en"));
		assertEquals("12.5-", utils.handlerStringCoords("-12.5", "ar"));
	}

	@Test
	public void jsonParametersAreHtmlDecodedFirst() {
		// Entities such as &quot; and &amp; are decoded before parsing; numbers come back as Long,
		// and malformed JSON gives null.
		assertEquals(Long.valueOf(1), utils.getParamsAsJsonObject("{&quot;x&quot;:1}").get("x"));
		assertEquals(2, utils.getParamsAsJsonArray("[&quot;a&amp;b&quot;,2]").size());
		assertEquals("a&b", utils.getParamsAsJsonArray("[&quot;a&amp;b&quot;,2]").get(0));
		assertNull(utils.getParamsAsJsonObject("{not json"));
	}

	@Test
	public void responseIsWrittenInTheGivenEncoding() throws Exception {
		// as a container does, the writer takes the encoding set before it is asked for
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The one-element array lets both lambdas share a changeable charset: setCharacterEncoding
		// stores it and getWriter builds its writer with it. The non-Latin text therefore survives
		// only if writeResponse sets UTF-8 before asking for the writer.
		String[] charset = { "ISO-8859-1" };
		HttpServletResponse response = mock(HttpServletResponse.class);
		doAnswer(a -> charset[0] = a.getArgument(0)).when(response).setCharacterEncoding(anyString());
		when(response.getWriter()).thenAnswer(a -> new PrintWriter(new OutputStreamWriter(out, charset[0])));
		utils.writeResponse(response, "{\"city\":\"Zürich 東京\"}", "application/json", "UTF-8");
		assertEquals("{\"city\":\"Zürich 東京\"}", out.toString("UTF-8").trim());
	}
}
