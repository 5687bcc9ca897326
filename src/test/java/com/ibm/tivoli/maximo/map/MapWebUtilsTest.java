package com.ibm.tivoli.maximo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Coordinate strings as users type them, and JSON parameters as the map page sends them. */
public class MapWebUtilsTest {

	private final MapWebUtils utils = new MapWebUtils();

	@Test
	public void coordinatesAreParsedWhateverTheSeparatorAndSignPlace() {
		// A trailing minus gives a negative value, a comma works as the decimal point, and blanks
		// are trimmed. Empty or non-numeric text gives null.
		assertEquals(-12.5, utils.handlerStringCoords("12.5-"), 0);
		assertEquals(1.5, utils.handlerStringCoords("1,5"), 0);
		assertEquals(-43.25, utils.handlerStringCoords(" -43.25 "), 0);
		assertNull(utils.handlerStringCoords(""));
		assertNull(utils.handlerStringCoords("north"));
	}

	@Test
	public void coordinatesTakeTheLanguagesDecimalSeparatorAndSignPlace() {
		// French takes a decimal comma and English a dot. Arabic puts the sign after the number.
		assertEquals("180,38", utils.handlerStringCoords("180.38", "fr"));
		assertEquals("180.38", utils.handlerStringCoords("180,38", "en"));
		assertEquals("-12.5", utils.handlerStringCoords("12.5-", "en"));
		assertEquals("12.5-", utils.handlerStringCoords("-12.5", "ar"));
	}

	@Test
	public void jsonParametersAreHtmlDecodedFirst() {
		// Entities are decoded before parsing, integers come back as Long, and text that is not
		// JSON gives null.
		assertEquals(Long.valueOf(1), utils.getParamsAsJsonObject("{&quot;x&quot;:1}").get("x"));
		assertEquals(2, utils.getParamsAsJsonArray("[&quot;a&amp;b&quot;,2]").size());
		assertEquals("a&b", utils.getParamsAsJsonArray("[&quot;a&amp;b&quot;,2]").get(0));
		assertNull(utils.getParamsAsJsonObject("{not json"));
	}
}
