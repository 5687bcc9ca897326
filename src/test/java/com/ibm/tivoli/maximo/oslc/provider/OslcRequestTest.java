/*
 * Checks that serializeToBytes writes the method, then the path joined from the segment list, then
 * the parameters as a URL-encoded query. Splitting that query on & and decoding each part gives
 * back every name and value, in insertion order.
 */
package com.ibm.tivoli.maximo.oslc.provider;

import static org.junit.Assert.assertEquals;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** A request queued as bytes reads back, as a URL query, into the parameters it was made with. */
public class OslcRequestTest {
	@Test
	public void queuedRequestReadsBackIntoItsParameters() {
		Map<String, String[]> params = new LinkedHashMap<String, String[]>();
		// The value holds quotes and an ampersand, which would break the query apart unless they
		// are encoded.
		params.put("oslc.where", new String[] { "description=\"Pump & fan\"" });
		params.put("name", new String[] { "asset list" });
		// The LinkedHashMap keeps the put order, and the list compared at the end depends on that
		// order.
		OslcRequest request = new OslcRequest(null, params, "GET", null, null, Arrays.asList("os", "mxasset"), null);

		String text = new String(request.serializeToBytes(), StandardCharsets.UTF_8);
		assertEquals("GET /os/mxasset", text.substring(0, text.indexOf('?')));
		List<String> read = new ArrayList<String>();
		for (String pair : text.substring(text.indexOf('?') + 1).split("&")) {
			// A pair with no = is read as a name with an empty value, because Math.min below keeps
			// the substring start within the pair.
			int eq = pair.indexOf('=') < 0 ? pair.length() : pair.indexOf('=');
			read.add(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8) + " -> " + URLDecoder.decode(pair.substring(Math.min(eq + 1, pair.length())), StandardCharsets.UTF_8));
		}
		assertEquals(Arrays.asList("oslc.where -> description=\"Pump & fan\"", "name -> asset list"), read);
	}
}
